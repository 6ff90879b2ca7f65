/*
 * Binds the story list. Position 0 is always the user's own tile, and each later position shows
 * one story taken from lists indexed by position. A story whose images entry contains none of the
 * link markers tested is shown as text on a coloured background; otherwise the entry is loaded as
 * media with Glide. The own tile opens a sheet for posting an image, video or text story, with the
 * video choice depending on the badge stored in the Compte preferences; tapping any other story
 * opens MainActivity8 for it. getItemViewType and onBindViewHolder must classify each position the
 * same way, because binding casts the holder to the matching type.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel lists: index i of each describes the story at position i, and position 0 is taken
     * by the own tile, so the entries at index 0 are never displayed.
     */
    List<String> names = new ArrayList<>();
    List<String> images = new ArrayList<>();
    List<String> backgrounds = new ArrayList<>();
    /**
     * Badge text per story; for the icon, only whether it contains 2, 1 or 3 matters, and it is
     * passed on as the size extra.
     */
    List<String> badgeLevels = new ArrayList<>();
    private Context context;
    /**
     * myName is compared with each story's name to label the user's own stories and is sent as
     * nomPrenom or MonNom; userName goes out as nomSeul.
     */
    private String myName;
    /**
     * Server base URL, forwarded to every activity started here and used to choose between http
     * and https for video links.
     */
    private String url;
    private String userName;
    private AlertDialog dialog;
    /**
     * View type codes; onCreateViewHolder also uses the media layout for any unknown code.
     */
    private static final int vueMienne = 1;
    private static final int vueTexte = 2;
    private static final int vueMedia = 3;

    /**
     * The lists are kept by reference, so later changes by the caller show up once the adapter
     * rebinds; images and badgeLevels must be at least as long as names, and backgrounds too
     * wherever a text story appears.
     */
    public StoryAdapter(Context context, String myName, String userName, String url, List<String> names, List<String> images, List<String> badgeLevels, List<String> backgrounds) {
        this.context = context;
        this.myName = myName;
        this.userName = userName;
        this.url = url;
        this.names = names;
        this.images = images;
        this.badgeLevels = badgeLevels;
        this.backgrounds = backgrounds;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // vueMienne is the own tile, vueTexte a text story, vueMedia a media story. This must match
        // getItemViewType.
        if (viewType == vueMienne) {
            return new StorysMviewholder(LayoutInflater.from(context).inflate(R.layout.storymienne, parent, false));
        } else if (viewType == vueTexte) {
            return new ViewHolderStorytexte(LayoutInflater.from(context).inflate(R.layout.storytexteav, parent, false));
        }
        // Any view type other than the two above gets the media layout.
        return new ViewHolderStory(LayoutInflater.from(context).inflate(R.layout.story, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 ignores the lists and always shows the user's own image from the Compte
        // preferences.
        if (position == 0) {
            String image = context.getSharedPreferences("Compte", Context.MODE_PRIVATE).getString("actuelleImage", "null");
            // Whitespace is stripped from the stored link, so a space inside a file name
            // disappears; with no stored value, Glide is given the text null.
            image = image.replaceAll("\\s", "");

            Glide.with(context).load(image).into(((StorysMviewholder) holder).imageView);

            ((StorysMviewholder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new bottom sheet is built on each tap; this local dialog is the one that
                    // the three choices below dismiss.
                    BottomSheetDialog dialog = new BottomSheetDialog(context);
                    View sheetView = LayoutInflater.from(context).inflate(R.layout.kaled, null);

                    LinearLayout layoutimage = sheetView.findViewById(R.id.imageS);
                    LinearLayout layouvideo = sheetView.findViewById(R.id.videoS);
                    LinearLayout texteS = sheetView.findViewById(R.id.texteS);
                    // Video stories need a badge text containing "or" or "admin"; the default
                    // "non" matches neither.
                    layouvideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String badge = context.getSharedPreferences("Compte", Context.MODE_PRIVATE).getString("badge", "non");
                            if (badge.contains("or") || badge.contains("admin")) {
                                Intent intent = new Intent(context, MainActivity16.class);
                                intent.putExtra("nomPrenom", myName);
                                intent.putExtra("nomSeul", userName);
                                intent.putExtra("URL", url);
                                context.startActivity(intent);
                                // The sheet is closed after the activity starts, so it does not
                                // remain on screen behind it.
                                dialog.dismiss();
                            } else {
                                // Without that badge, a dialog built from badgerequi2 is shown
                                // instead, and its refuse button opens MainActivity10.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                View inflate = LayoutInflater.from(context).inflate(R.layout.badgerequi2, null);
                                Button refuse = inflate.findViewById(R.id.refuse);
                                builder.setView(inflate);

                                refuse.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, MainActivity10.class);
                                        context.startActivity(intent);
                                    }
                                });

                                AlertDialog badgeDialog = builder.create();
                                // A transparent window background lets the inflated layout's own
                                // shape show through.
                                badgeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                badgeDialog.show();

                            }
                        }
                    });

                    // The image and text choices are open to every user and pass the same three
                    // extras as the video choice.
                    layoutimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MainActivity23.class);
                            intent.putExtra("nomPrenom", myName);
                            intent.putExtra("nomSeul", userName);
                            intent.putExtra("URL", url);
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    texteS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MainActivity19.class);
                            intent.putExtra("nomPrenom", myName);
                            intent.putExtra("nomSeul", userName);
                            intent.putExtra("URL", url);
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                    dialog.setContentView(sheetView);
                    dialog.show();

                }
            });

        } else {
            // This test must stay identical to the one in getItemViewType, or the cast below meets
            // the wrong holder and throws ClassCastException. An entry containing none of the four
            // markers is treated as the story's text and shown in texte.
            if (!(images.get(position).contains("png")) && !(images.get(position).contains("mp4"))
                    && !(images.get(position).contains("jpg")) && !(images.get(position).contains("firebasestorage"))) {

                // The user's own story is labelled Mes Story instead of showing the name.
                if (names.get(position).equals(myName)) {
                    ((ViewHolderStorytexte) holder).textView.setText("Mes Story");
                } else {
                    ((ViewHolderStorytexte) holder).textView.setText(names.get(position));
                }

                // Levels are checked in the order 2, 1, 3, so a level such as 12 gets the bor
                // icon; any other level clears the icon, so a recycled row loses the previous one.
                if (badgeLevels.get(position).contains("2")) {
                    Drawable drawable1 = context.getResources().getDrawable(R.drawable.bor);

                    ((ViewHolderStorytexte) holder).textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
                    ((ViewHolderStorytexte) holder).textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
                } else if (badgeLevels.get(position).contains("1")) {
                    Drawable drawable1 = context.getResources().getDrawable(R.drawable.badgebleu);

                    ((ViewHolderStorytexte) holder).textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
                    ((ViewHolderStorytexte) holder).textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
                } else if (badgeLevels.get(position).contains("3")) {
                    Drawable drawable1 = context.getResources().getDrawable(R.drawable.premium);

                    ((ViewHolderStorytexte) holder).textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
                    ((ViewHolderStorytexte) holder).textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
                } else {
                    ((ViewHolderStorytexte) holder).textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }

                ((ViewHolderStorytexte) holder).texte.setText(images.get(position));

                // Checks are substring matches and later ones win. "kaled1" also contains "kaled",
                // so the kaled1 color overrides it. The layout's colour comes first, so a recycled
                // row does not keep the previous story's one.
                ((ViewHolderStorytexte) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.kaled));
                if (backgrounds.get(position).contains("kaled")) {
                    ((ViewHolderStorytexte) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.kaled));
                }

                if (backgrounds.get(position).contains("kaled1")) {
                    ((ViewHolderStorytexte) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.kaled1));
                }

                if (backgrounds.get(position).contains("kaled3")) {
                    ((ViewHolderStorytexte) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.kaled3));
                }

                // black and purple are tested after the kaled checks, so a background text
                // containing both, such as kaled3black, ends up black.
                if (backgrounds.get(position).contains("black")) {
                    ((ViewHolderStorytexte) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.black));
                }
                if (backgrounds.get(position).contains("purple")) {
                    ((ViewHolderStorytexte) holder).constraintLayout.setBackgroundColor(context.getResources().getColor(R.color.purple_200));
                }

                ((ViewHolderStorytexte) holder).constraintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click uses the position captured at bind time; table gets story plus
                        // that position, e.g. position 2 sends story2, and size carries the badge
                        // level.
                        Intent intent = new Intent(context, MainActivity8.class);
                        intent.putExtra("nomPrenom", names.get(position));
                        intent.putExtra("URL", url);
                        intent.putExtra("MonNom", myName);
                        intent.putExtra("image", images.get(position));
                        intent.putExtra("table", "story" + String.valueOf(position));
                        intent.putExtra("size", badgeLevels.get(position));
                        context.startActivity(intent);
                    }
                });
            }

           else {
                if (images.get(position).contains("mp4")) {
                    if (!(url.contains("https:"))) {
                        Glide.with(context).load(images.get(position).replace("https://", "http://")).into(((ViewHolderStory) holder).image);
                    } else {
                        Glide.with(context).load(images.get(position)).into(((ViewHolderStory) holder).image);
                    }
                } else {
                    Glide.with(context).load(images.get(position)).into(((ViewHolderStory) holder).image);

                }

                // The label and badge icon follow the same rules as for text stories.
                if (names.get(position).equals(myName)) {
                    ((ViewHolderStory) holder).textView.setText("Mes Story");
                } else {
                    ((ViewHolderStory) holder).textView.setText(names.get(position));
                }

                if (badgeLevels.get(position).contains("2")) {
                    Drawable drawable1 = context.getResources().getDrawable(R.drawable.bor);

                    ((ViewHolderStory) holder).textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
                    ((ViewHolderStory) holder).textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
                } else if (badgeLevels.get(position).contains("1")) {
                    Drawable drawable1 = context.getResources().getDrawable(R.drawable.badgebleu);

                    ((ViewHolderStory) holder).textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
                    ((ViewHolderStory) holder).textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
                } else if (badgeLevels.get(position).contains("3")) {
                    Drawable drawable1 = context.getResources().getDrawable(R.drawable.premium);

                    ((ViewHolderStory) holder).textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
                    ((ViewHolderStory) holder).textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
                } else {
                    ((ViewHolderStory) holder).textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }

                ((ViewHolderStory) holder).image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                     // Opens the same screen with the same extras as a tap on a text story.
                     Intent intent = new Intent(context, MainActivity8.class);
                     intent.putExtra("nomPrenom", names.get(position));
                     intent.putExtra("URL", url);
                     intent.putExtra("MonNom", myName);
                     intent.putExtra("image", images.get(position));
                     intent.putExtra("table", "story" + String.valueOf(position));
                     intent.putExtra("size", badgeLevels.get(position));
                     context.startActivity(intent);
                    }
                });
            }
            // Positions 1 to 4 each build a Storys4 whose table name matches the table extra sent
            // on click, and a new one is made on every bind of those positions; later positions
            // get none.
            if(position == 1)
            {
                new Storys4(names.get(position), myName, url, "story1", context);
            }
            if(position == 2)
            {
                new Storys4(names.get(position), myName, url, "story2", context);
            }
            if(position == 3)
            {
                new Storys4(names.get(position), myName, url, "story3", context);
            }
            if(position == 4)
            {
                new Storys4(names.get(position), myName, url, "story4", context);
            }

        }
    }

    @Override
    public int getItemCount() {
        // An empty names list still yields one item, so the own tile always appears; otherwise the
        // count equals names.size(), with position 0 used by the own tile in place of the first
        // name.
        if (names.size() == 0)
            return 1;
        else
            return names.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the own tile, whatever the lists hold.
        if (position == 0)
            return vueMienne;

       // Kept identical to the test in onBindViewHolder; when no marker matches, the images entry
       // is text rather than a link.
       if (!(images.get(position).contains("png")) && !(images.get(position).contains("mp4"))
                && !(images.get(position).contains("jpg")) && !(images.get(position).contains("firebasestorage")))
            return vueTexte;

        return vueMedia;
    }

    /**
     * Maps an integer badge level to an icon: only 2 shows badgebleu, and any other value clears
     * the compound drawables.
     */
    private void badge(int badgeLevels, TextView textView, Context context) {
        if (badgeLevels == 2) {
            Drawable drawable1 = context.getResources().getDrawable(R.drawable.badgebleu);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
