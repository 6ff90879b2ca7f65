package com.dorvatix.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Rows of the user search dialog: photo and full name. The list is the caller's own, which it
 * fills in place before calling notifyDataSetChanged.
 */
public class UserAdapter extends ArrayAdapter<User> {

    public UserAdapter(Context context, ArrayList<User> users, FragmentManager fragmentManager) {
        super(context, 0, users);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ligne_utilisateur, parent, false);
        }
        User user = getItem(position);
        Glide.with(getContext()).load(user.image).into((ImageView) convertView.findViewById(R.id.imageUtilisateur));
        ((TextView) convertView.findViewById(R.id.nomUtilisateur)).setText(user.nomPrenom);
        return convertView;
    }
}
