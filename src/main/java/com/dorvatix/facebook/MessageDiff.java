/*
 * Feeds DiffUtil with four parallel lists. The ids decide whether an old and a new position hold
 * the same message. The codes decide whether that message's content changed and needs rebinding.
 * Each id list must be as long as its code list, since the same position indexes both.
 */
package com.dorvatix.facebook;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares two message lists by id (same item) and by code (same content).
 */
public class MessageDiff extends DiffUtil.Callback {

    /**
     * The old lists describe what is shown now, and the new lists describe what will replace it.
     */
    private final List<String> anciensIds, nouveauxIds, anciensCodes, nouveauxCodes;

    public MessageDiff(List<String> anciensIds, List<String> nouveauxIds, List<String> anciensCodes, List<String> nouveauxCodes) {
        this.anciensIds = anciensIds;
        this.nouveauxIds = nouveauxIds;
        this.anciensCodes = anciensCodes;
        this.nouveauxCodes = nouveauxCodes;
    }

    @Override
    public int getOldListSize() {
        return anciensIds.size();
    }

    @Override
    public int getNewListSize() {
        return nouveauxIds.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Equal ids let DiffUtil treat the row as moved or kept rather than removed and inserted.
        return anciensIds.get(oldItemPosition).equals(nouveauxIds.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Called only for items with the same id; a different code makes DiffUtil report that row
        // as changed.
        return anciensCodes.get(oldItemPosition).equals(nouveauxCodes.get(newItemPosition));
    }
}
