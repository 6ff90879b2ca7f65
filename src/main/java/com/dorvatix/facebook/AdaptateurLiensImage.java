/*
 * Shows a list of link strings. Entries containing "pdf" are shown as text in a PDF row. Every
 * other entry is loaded as an image with Glide, and tapping the image opens MainActivityImages
 * with the link passed as the "URLimage" extra.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AdaptateurLiensImage extends RecyclerView.Adapter<ViewHolderLiensImage> {
    private Context context;
    private List<String> images=new ArrayList<>();

    public AdaptateurLiensImage(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public ViewHolderLiensImage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderLiensImage(LayoutInflater.from(context).inflate(R.layout.image_lien,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderLiensImage holder, int position) {
        // This is a substring test anywhere in the link, so ".../doc.pdf" matches, and so does any
        // link with "pdf" in its path.
        if (images.get(position).contains("pdf")){
            holder.linearLayoutPDF.setVisibility(View.VISIBLE);
            holder.textePDF.setText(images.get(position));
            holder.linearLayoutPDF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }else {
            // The PDF row is hidden explicitly because recycled holders may still show it from an
            // earlier PDF entry.
            holder.linearLayoutPDF.setVisibility(View.GONE);
            Glide.with(context).load(images.get(position)).into(holder.img);

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,MainActivityImages.class);
                    // The receiving activity reads the link under this key.
                    intent.putExtra("URLimage",images.get(position));
                    context.startActivity(intent);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
