/*
 * Suggestion source for an AutoCompleteTextView whose items arrive already matched. updateList
 * swaps the contents, and the filter hands them back untouched instead of narrowing them by the
 * typed text.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Name suggestions of the login field. The server has already filtered them, so the filter keeps
 * every item.
 */
public class UserSuggestionAdapter extends UserAdapter implements Filterable {

    private final Filter filtre = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults resultats = new FilterResults();
            // Only count is filled and values stays null. publishResults ignores the results, so
            // the view always shows the adapter's current items.
            resultats.count = getCount();
            return resultats;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    };

    public UserSuggestionAdapter(Context context, ArrayList<User> users) {
        super(context, users, null);
    }

    public void updateList(List<User> users) {
        // ArrayAdapter notifies by default, so clear and addAll each call notifyDataSetChanged.
        clear();
        addAll(users);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filtre;
    }
}
