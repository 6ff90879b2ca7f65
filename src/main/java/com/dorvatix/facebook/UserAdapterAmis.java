/*
 * Reuses the parent adapter's row, with photo and name, and adds an icon after the name, picked
 * from the User's badge string. Rows are recycled, so every call sets the icon, even when there is
 * none.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Rows of the friend search dialog: like UserAdapter, with the badge after the name.
 */
public class UserAdapterAmis extends UserAdapter {

    public UserAdapterAmis(Context context, ArrayList<User> users, FragmentManager fragmentManager) {
        super(context, users, fragmentManager);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View vue = super.getView(position, convertView, parent);
        TextView nom = vue.findViewById(R.id.nomUtilisateur);
        String badge = getItem(position).badge;
        Drawable drawable = null;
        // Tests run in order and use contains, not equals. A badge holding both "or" and "bleu"
        // gets the gold icon, "admin" is reached only when neither appears, and the default "non"
        // matches none, so it gets no icon.
        if (badge != null) {
            if (badge.contains("or")) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.bor);
            } else if (badge.contains("bleu")) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.badgebleu);
            } else if (badge.contains("admin")) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.premium);
            }
        }
        // Passing null when nothing matched clears an icon left on a recycled row by an earlier
        // badge.
        nom.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // 4 dp is turned into pixels with the screen density, for example 8 px at density 2.0.
        nom.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics()));
        return vue;
    }
}
