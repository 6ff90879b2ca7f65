/*
 * Binds a list of Contact items into conversation rows for a RecyclerView, and DiffUtil works out
 * which rows changed between submitted lists. Each bind runs a fixed sequence of helpers. They set
 * the name and badge, the last message or the typing dots, the avatar, the sent/read icon or
 * unread count, the online dot and the story ring, and they attach click handlers. Rows are
 * recycled, so every helper both sets and clears its views and no state carries over from a
 * previous contact. Clicking a row creates a per-contact table in a local database named after the
 * user's first name, then opens the chat screen with the details passed in Intent extras.
 */
package com.dorvatix.facebook;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Calendar;
import java.util.Objects;

/**
 * Rows hold Contact values and are shown through Contactviewholder1 views inflated from the
 * vendeur layout.
 */
public class Contacts extends ListAdapter<Contact, Contactviewholder1> {
    private final Context context;
    private final AppPreferences appPrefs;
    /**
     * Local database opened once per adapter and named after the signed-in user's first name; its
     * tables are created lazily when rows are clicked.
     */
    private final DatabaseHelper dbHelper;
    /**
     * Badge drawables are loaded once in the constructor and shared by every row instead of being
     * loaded at each bind.
     */
    private final Drawable drawableBadgeOr;
    private final Drawable drawableBadgeBleu;
    private final Drawable drawableBadgeAdmin;
    /**
     * Pixel sizes converted from dp once in the constructor and reused for paddings and the
     * read-receipt thumbnail.
     */
    private final int badgePaddingPx;
    private final int storyPaddingPx;
    private final int vueThumbnailSizePx;
    
    private static final String TAG = "ContactsAdapter";
    /**
     * Minutes since a contact's recorded time below which the online dot uses the active drawable;
     * package-visible rather than private.
     */
    static final int ONLINE_THRESHOLD_MINUTES = 7;
    private static final int COLOR_GREY = Color.parseColor("#4A4A4A");
    private static final int COLOR_PINK = Color.parseColor("#FD297B");
    private static final int COLOR_GREEN = Color.parseColor("#268E50");

    /**
     * Items count as the same row only when their full names are equal and non-null, so two
     * contacts with no name are never matched to each other.
     */
    private static final DiffUtil.ItemCallback<Contact> DIFF_CALLBACK = new DiffUtil.ItemCallback<Contact>() {
        @Override
        public boolean areItemsTheSame(@NonNull Contact oldItem, @NonNull Contact newItem) {
            String oldName = oldItem.getNomPrenom();
            String newName = newItem.getNomPrenom();
            return oldName != null && oldName.equals(newName);
        }

        // Same contents requires every field shown in the row, plus id, badge and typing flag, to
        // be equal; any difference makes RecyclerView rebind that row.
        @Override
        public boolean areContentsTheSame(@NonNull Contact oldItem, @NonNull Contact newItem) {
            return oldItem.getNomPrenom().equals(newItem.getNomPrenom())
                    && Objects.equals(oldItem.getDernierMessage(), newItem.getDernierMessage())
                    && Objects.equals(oldItem.getImage(), newItem.getImage())
                    && Objects.equals(oldItem.getMine(), newItem.getMine())
                    && Objects.equals(oldItem.getRecu(), newItem.getRecu())
                    && Objects.equals(oldItem.getVue(), newItem.getVue())
                    && Objects.equals(oldItem.getNombre(), newItem.getNombre())
                    && Objects.equals(oldItem.getHeure(), newItem.getHeure())
                    && Objects.equals(oldItem.getDate(), newItem.getDate())
                    && Objects.equals(oldItem.getStory(), newItem.getStory())
                    && Objects.equals(oldItem.getId(), newItem.getId())
                    && Objects.equals(oldItem.getBadge(), newItem.getBadge())
                    && Objects.equals(oldItem.getEcrit(), newItem.getEcrit());
        }
    };

    public Contacts(Context context) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.appPrefs = AppPreferences.getInstance(context);
        
        // extractFirstName yields null for a missing or blank name, and an empty string is passed
        // instead so the database helper still gets a name.
        String firstName = extractFirstName(appPrefs.getNomPrenom());
        this.dbHelper = new DatabaseHelper(context, firstName != null ? firstName : "");
        
        // OPTIMISATION : Charger les drawables une seule fois
        this.drawableBadgeOr = context.getResources().getDrawable(R.drawable.bor);
        this.drawableBadgeBleu = context.getResources().getDrawable(R.drawable.badgebleu);
        this.drawableBadgeAdmin = context.getResources().getDrawable(R.drawable.premium);
        
        // OPTIMISATION : Convertir dp en pixels une seule fois
        float density = context.getResources().getDisplayMetrics().density;
        // Casting truncates: at density 2.0 the paddings are 8 px and the thumbnail 42 px, while
        // at 1.5 the 21 dp thumbnail gives 31.5, stored as 31.
        this.badgePaddingPx = (int) (4 * density);
        this.storyPaddingPx = (int) (4 * density);
        this.vueThumbnailSizePx = (int) (21 * density);
    }

    @NonNull
    @Override
    public Contactviewholder1 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.vendeur, parent, false);
        return new Contactviewholder1(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Contactviewholder1 holder, int position) {
        // getItem reads from the list last passed to submitList; a null entry is logged and the
        // row keeps whatever it showed before.
        Contact contact = getItem(position);
        if (contact == null) {
            Log.e(TAG, "Contact null à la position: " + position);
            return;
        }

        // OPTIMISATION : Calculer les valeurs de temps une seule fois
        Calendar calendar = Calendar.getInstance();
        // Day of month as text, e.g. "17", later compared with Contact.getDate; minutes since
        // midnight, e.g. 14:05 gives 14 × 60 + 5 = 845, later compared with the parsed
        // Contact.getHeure.
        String currentDate = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // Binding optimisé - ordre logique
        bindContactName(holder, contact);
        bindBadge(holder, contact);
        bindMessage(holder, contact);
        loadContactImage(holder, contact);
        bindMessageStatus(holder, contact);
        setContactClickListener(holder, contact);
        bindOnlineStatus(holder, contact, currentDate, currentTime);
        bindStory(holder, contact);
    }

    /**
     * A null name shows as empty text so a recycled view never keeps the previous contact's name.
     */
    private void bindContactName(@NonNull Contactviewholder1 holder, @NonNull Contact contact) {
        String nomPrenom = contact.getNomPrenom();
        holder.texte.setText(nomPrenom != null ? nomPrenom : "");
    }

    /**
     * Puts a badge icon at the end of the name using substring tests checked in order, so a badge
     * containing both "or" and "bleu" gets the gold drawable. Null or unmatched badges clear the
     * drawables so a recycled row loses its old icon.
     */
    private void bindBadge(@NonNull Contactviewholder1 holder, @NonNull Contact contact) {
        String badge = contact.getBadge();
        
        if (badge == null) {
            holder.texte.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            return;
        }

        Drawable selectedDrawable = null;
        if (badge.contains("or")) {
            selectedDrawable = drawableBadgeOr;
        } else if (badge.contains("bleu")) {
            selectedDrawable = drawableBadgeBleu;
        } else if (badge.contains("admin")) {
            selectedDrawable = drawableBadgeAdmin;
        }
        
        if (selectedDrawable != null) {
            holder.texte.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedDrawable, null);
            holder.texte.setCompoundDrawablePadding(badgePaddingPx);
        } else {
            holder.texte.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Shows either the three typing dots or the last message; typing is signalled by any "1"
     * appearing inside getEcrit.
     */
    private void bindMessage(@NonNull Contactviewholder1 holder, @NonNull Contact contact) {
        String dernierMessage = contact.getDernierMessage();
        String ecrit = contact.getEcrit();
        
        if (ecrit != null && ecrit.contains("1")) {
            // État "est en train d'écrire"
            holder.message.setVisibility(View.GONE);
            holder.typingDotsLayout.setVisibility(View.VISIBLE);

            // Fresh animators are created on every bind while typing, once the ones of an earlier
            // bind are cancelled; each is stored in its dot's tag so stopDotAnimation can cancel it.
            stopDotAnimation(holder);
            Animator anim1 = AnimatorInflater.loadAnimator(context, R.animator.dot1_anim);
            Animator anim2 = AnimatorInflater.loadAnimator(context, R.animator.dot2_anim);
            Animator anim3 = AnimatorInflater.loadAnimator(context, R.animator.dot3_anim);

            anim1.setTarget(holder.dot1);
            anim2.setTarget(holder.dot2);
            anim3.setTarget(holder.dot3);

            holder.dot1.setTag(anim1);
            holder.dot2.setTag(anim2);
            holder.dot3.setTag(anim3);

            anim1.start();
            anim2.start();
            anim3.start();
        } else {
            // État normal
            holder.typingDotsLayout.setVisibility(View.GONE);
            // Stopping here matters for recycled rows whose previous contact was typing, otherwise
            // their animators would keep running on the hidden dots.
            stopDotAnimation(holder);
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setTextColor(COLOR_GREY);

            if (dernierMessage == null) {
                holder.message.setText("");
                return;
            }
            
            // Remplacer les types de fichiers par des indicateurs
            if (dernierMessage.contains(".m4a")) {
                // Tests run in order, so a text containing both "firebase" and ".gif" shows "IMG",
                // and any text containing ".m4a" shows the fixed audio placeholder whatever else
                // it contains.
                dernierMessage = "---------00:00";
            } else if (dernierMessage.contains("firebase")) {
                dernierMessage = "IMG";
            } else if (dernierMessage.contains(".gif")) {
                dernierMessage = "GIF";
            } else if (dernierMessage.contains(".mp4")) {
                dernierMessage = "MP4";
            }
            
            holder.message.setText(dernierMessage);
        }
    }

    /**
     * Loads the avatar with Glide, caching both source and transformed data on disk; the same
     * placeholder also stands in on load errors.
     */
    private void loadContactImage(@NonNull Contactviewholder1 holder, @NonNull Contact contact) {
        String imageUrl = contact.getImage();
        
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_launcher_background)
                    .error(R.drawable.ic_launcher_background)
                    .into(holder.image);
        } else {
            // Clearing cancels any pending Glide request on this recycled ImageView so a late
            // result cannot replace the placeholder.
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.ic_launcher_background);
        }
    }

    /**
     * For messages sent by the user (mine equals "0") it shows a delivery icon, and for received
     * ones the unread badge. It recolors the message text only when the contact is not typing,
     * since the dots hide the text then. Any exception hides both indicators.
     */
    private void bindMessageStatus(@NonNull Contactviewholder1 holder, @NonNull Contact contact) {
        try {
            String mine = contact.getMine();
            String ecrit = contact.getEcrit();
            boolean isTyping = ecrit != null && ecrit.contains("1");
            
            // Without a sender flag neither the delivery icon nor the unread badge applies, so
            // both are hidden.
            if (mine == null) {
                holder.statutMessage.setVisibility(View.GONE);
                holder.notification.setVisibility(View.GONE);
                return;
            }

            if ("0".equals(mine)) {
                // Message envoyé par moi
                if (!isTyping) {
                    holder.message.setTextColor(COLOR_GREY);
                }
                holder.notification.setVisibility(View.GONE);
                holder.statutMessage.setVisibility(View.VISIBLE);

                String vue = contact.getVue();
                String recu = contact.getRecu();

                // Read takes priority over received. When vue is "1" the icon becomes a 21 dp
                // thumbnail of the contact's avatar, falling back to the env drawable when there
                // is no image URL.
                if ("1".equals(vue)) {
                    String imageUrl = contact.getImage();
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        Glide.with(context)
                                .load(imageUrl)
                                .override(vueThumbnailSizePx, vueThumbnailSizePx) // OPTIMISATION
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.statutMessage);
                    } else {
                        holder.statutMessage.setImageResource(R.drawable.env);
                    }
                } else if ("1".equals(recu)) {
                    holder.statutMessage.setImageResource(R.drawable.recuk);
                } else {
                    holder.statutMessage.setImageResource(R.drawable.env);
                }
            } else {
                // Message reçu
                holder.statutMessage.setVisibility(View.GONE);
                // Clears any compound drawables left on the message text of a recycled row.
                holder.message.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

                String nombreStr = contact.getNombre();
                // Any count other than null or "0" shows the badge: "3" shows 3 and turns the text
                // pink, while a non-numeric value such as "abc" is logged and hides the badge.
                if (nombreStr != null && !"0".equals(nombreStr)) {
                    holder.notification.setVisibility(View.VISIBLE);
                    try {
                        int notificationCount = Integer.parseInt(nombreStr);
                        holder.notification.setNumber(notificationCount);
                        
                        if (!isTyping) {
                            holder.message.setTextColor(COLOR_PINK);
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Nombre de notifications invalide: " + nombreStr, e);
                        holder.notification.setVisibility(View.GONE);
                    }
                } else {
                    holder.notification.setVisibility(View.GONE);
                    if (!isTyping) {
                        holder.message.setTextColor(COLOR_GREY);
                    }
                }
            }
        } catch (Exception e) {
            // Hiding both indicators keeps a recycled row from showing the previous contact's
            // status after a failure.
            Log.e(TAG, "Erreur lors du binding du statut", e);
            holder.statutMessage.setVisibility(View.GONE);
            holder.notification.setVisibility(View.GONE);
        }
    }

    /**
     * The listener reads preferences when clicked, not when bound, so it uses the current URL and
     * name. It returns without navigating when the user's own first name cannot be extracted.
     */
    private void setContactClickListener(@NonNull Contactviewholder1 holder, @NonNull Contact contact) {
        holder.kontact.setOnClickListener(v -> {
            try {
                String url = appPrefs.getUrl();
                String myFullName = appPrefs.getNomPrenom();
                String myFirstName = extractFirstName(myFullName);

                if (myFirstName == null) {
                    Log.e(TAG, "Impossible d'extraire le nom de l'utilisateur");
                    return;
                }

                String contactFullName = contact.getNomPrenom();
                
                // Créer la table si nécessaire
                if (contactFullName != null) {
                    String contactFirstName = extractFirstName(contactFullName);
                    if (contactFirstName != null) {
                        // Creates a table named after the contact's first name in the user's
                        // database before the chat opens; IF NOT EXISTS makes repeat clicks
                        // harmless.
                        dbHelper.creerTable(contactFirstName);
                    }
                }

                Intent intent = new Intent(context, MainActivity5.class);
                intent.putExtra("nom", myFirstName);
                // The chat screen gets both the base URL with a fixed script path appended and the
                // bare base URL.
                intent.putExtra("URL", url + "/chatApp/kaled.php");
                intent.putExtra("URLseul", url);
                intent.putExtra("nomPrenom", contactFullName != null ? contactFullName : "");
                intent.putExtra("nomPrenom1", myFullName);
                intent.putExtra("image", contact.getImage() != null ? contact.getImage() : "");
                intent.putExtra("badge", contact.getBadge() != null ? contact.getBadge() : "");
                
                // Any exception while building or starting the Intent is only logged, so a failed
                // click leaves the list as it is.
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de l'ouverture du chat", e);
            }
        });
    }

    /**
     * The status dot shows only when the contact's date equals today's day of month. A difference
     * under ONLINE_THRESHOLD_MINUTES then picks baseline_circle_24, and anything else picks
     * baseline_circle_19. With now at 845 and a contact at 840, 5 is under 7; a contact at 830
     * gives 15. A negative difference, where the contact time is later than now, also counts as
     * under the threshold.
     */
    private void bindOnlineStatus(@NonNull Contactviewholder1 holder, @NonNull Contact contact, 
                                   String currentDate, int currentTime) {
        try {
            String contactDate = contact.getDate();
            String contactTimeStr = contact.getHeure();
            
            if (contactDate == null || contactTimeStr == null) {
                // INVISIBLE rather than GONE keeps the dot's space in the layout, so row contents
                // do not shift.
                holder.statut.setVisibility(View.INVISIBLE);
                return;
            }
            
            if (contactDate.equals(currentDate)) {
                try {
                    int contactTime = Integer.parseInt(contactTimeStr);
                    if (currentTime - contactTime < ONLINE_THRESHOLD_MINUTES) {
                        holder.statut.setVisibility(View.VISIBLE);
                        holder.statut.setBackgroundResource(R.drawable.baseline_circle_24);
                    } else {
                        holder.statut.setVisibility(View.VISIBLE);
                        holder.statut.setBackgroundResource(R.drawable.baseline_circle_19);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Format d'heure invalide: " + contactTimeStr, e);
                    holder.statut.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.statut.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors du binding du statut en ligne", e);
            holder.statut.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Contacts whose story text contains "oui" get a ring background, padding and a click that
     * opens the story screen. All others are reset, which a recycled row needs to drop an earlier
     * ring and listener.
     */
    private void bindStory(@NonNull Contactviewholder1 holder, @NonNull Contact contact) {
        String story = contact.getStory();
        
        if (story == null || !story.contains("oui")) {
            holder.image.setBackground(null);
            holder.image.setPadding(0, 0, 0, 0);
            holder.image.setClickable(false);
            holder.image.setOnClickListener(null);
            return;
        }

        holder.image.setBackgroundResource(R.drawable.colorm34);
        holder.image.setPadding(storyPaddingPx, storyPaddingPx, storyPaddingPx, storyPaddingPx);
        holder.image.setClickable(true);
        holder.image.setOnClickListener(view -> {
            try {
                String url = appPrefs.getUrl();
                String nom = appPrefs.getNomPrenom();

                Intent intent = new Intent(context, MainActivity8.class);
                intent.putExtra("nomPrenom", contact.getNomPrenom() != null ? contact.getNomPrenom() : "");
                intent.putExtra("URL", url);
                intent.putExtra("MonNom", nom);
                intent.putExtra("image", contact.getImage() != null ? contact.getImage() : "");
                intent.putExtra("table", "story3456");
                intent.putExtra("size", "1");
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de l'ouverture de la story", e);
            }
        });
    }

    /**
     * Returns the first whitespace-separated word after trimming, e.g. "  Marie Anne Martin" gives
     * "Marie"; null, empty or all-space input gives null.
     */
    private String extractFirstName(String fullName) {
        if (fullName == null || fullName.trim().isEmpty()) return null;
        String[] names = fullName.trim().split("\\s+");
        return names.length > 0 ? names[0] : null;
    }

    /**
     * Cancels the animators that the typing branch of bindMessage stored in the dots' tags and
     * puts each dot back at zero vertical offset, because a cancelled animator leaves its target
     * where it stopped. Null tags on a first bind are skipped.
     */
    private void stopDotAnimation(@NonNull Contactviewholder1 holder) {
        Animator anim1 = (Animator) holder.dot1.getTag();
        Animator anim2 = (Animator) holder.dot2.getTag();
        Animator anim3 = (Animator) holder.dot3.getTag();
        
        if (anim1 != null) anim1.cancel();
        if (anim2 != null) anim2.cancel();
        if (anim3 != null) anim3.cancel();
        
        holder.dot1.setTranslationY(0);
        holder.dot2.setTranslationY(0);
        holder.dot3.setTranslationY(0);
    }


}
