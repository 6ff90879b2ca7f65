package com.dorvatix.facebook;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Used with DiffUtil to compute list changes. Items are matched by display name, so two contacts
 * with the same name are treated as one item.
 */
public class ContactDiffCallback extends DiffUtil.Callback {

    private List<Contact> oldContacts;
    private List<Contact> newContacts;

    public ContactDiffCallback(List<Contact> oldContacts, List<Contact> newContacts) {
        this.oldContacts = oldContacts;
        this.newContacts = newContacts;
    }

    @Override
    public int getOldListSize() {
        return oldContacts.size();
    }

    @Override
    public int getNewListSize() {
        return newContacts.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identifie si les éléments sont les mêmes (par le nom)
        return oldContacts.get(oldItemPosition).getNomPrenom().equals(newContacts.get(newItemPosition).getNomPrenom());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Vérifie si le contenu des éléments est le même
        Contact oldContact = oldContacts.get(oldItemPosition);
        Contact newContact = newContacts.get(newItemPosition);

        // Every getter but ecrit must be non-null, or equals throws. ecrit (the typing indicator)
        // counts too, so a change to it alone redraws the row.
        return oldContact.getNomPrenom().equals(newContact.getNomPrenom()) &&
                oldContact.getDernierMessage().equals(newContact.getDernierMessage()) &&
                oldContact.getImage().equals(newContact.getImage()) &&
                oldContact.getMine().equals(newContact.getMine()) &&
                oldContact.getRecu().equals(newContact.getRecu()) &&
                oldContact.getVue().equals(newContact.getVue()) &&
                oldContact.getNombre().equals(newContact.getNombre()) &&
                oldContact.getHeure().equals(newContact.getHeure()) &&
                oldContact.getDate().equals(newContact.getDate()) &&
                oldContact.getStory().equals(newContact.getStory()) &&
                oldContact.getId().equals(newContact.getId()) &&
                oldContact.getBadge().equals(newContact.getBadge()) &&
                Objects.equals(oldContact.getEcrit(), newContact.getEcrit());
    }

}
