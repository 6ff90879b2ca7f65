/*
 * Holds the views of one conversation row, looked up once by id when the holder is created so the
 * adapter can bind them directly through public fields. Besides name, last message, status dot,
 * avatar, delivery icon, unread badge and clickable container, it keeps the typing-dots layout and
 * its three dots, whose tags carry their running animators.
 */
package com.dorvatix.facebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.notificationbadge.NotificationBadge;

//holder feed with status
public class Contactviewholder1 extends RecyclerView.ViewHolder {

    public TextView texte,message,statut;
    public ImageView image,statutMessage;
    public NotificationBadge notification;
    public ConstraintLayout kontact;

    public LinearLayout typingDotsLayout;
    public View dot1, dot2, dot3;

    public Contactviewholder1(@NonNull View itemView) {
        super(itemView);

        texte = itemView.findViewById(R.id.textViewName);
        message = itemView.findViewById(R.id.textViewLastMessage);
        // statut serves as the online dot: the adapter sets its visibility and background, not its
        // text.
        statut = itemView.findViewById(R.id.textView62);
        image = itemView.findViewById(R.id.imageView4);
        statutMessage = itemView.findViewById(R.id.img);
        notification = itemView.findViewById(R.id.notificationZ);
        kontact = itemView.findViewById(R.id.contact);


        typingDotsLayout = itemView.findViewById(R.id.typingDotsLayout);
        dot1 = itemView.findViewById(R.id.dot1);
        dot2 = itemView.findViewById(R.id.dot2);
        dot3 = itemView.findViewById(R.id.dot3);

    }
}
