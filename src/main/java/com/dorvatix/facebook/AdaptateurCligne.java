/*
 * Shows a list of Clignes as rows with a contact image and a status dot, and opens a chat screen
 * when the image is tapped. Binding compares each contact's stored day and minute values with the
 * current clock to choose the dot. A tap reads the account preferences and prepares a database
 * table for the contact. It then starts MainActivity5 with the names, URLs, image and badge.
 * setContacts swaps the whole list and rebinds every row.
 */
package com.dorvatix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.List;

public class AdaptateurCligne extends RecyclerView.Adapter<ContactviewholderCligne> {

    /**
     * Held by reference and replaced by setContacts; getItemCount and binding both read it.
     */
    private List<Clignes> contacts;
    private Context context;

    public AdaptateurCligne(Context context, List<Clignes> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public ContactviewholderCligne onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // Inflated with the adapter's context rather than the parent's, and not attached yet, as
        // RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.cligne, parent, false);
        return new ContactviewholderCligne(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactviewholderCligne holder, int position) {

        Clignes contact = contacts.get(position);

        // Charger l'image du contact
        Glide.with(context).load(contact.getImage()).into(holder.image);

        String dateContact = contact.getDate();
        String heureContact  = contact.getHeure();

        java.util.Calendar cal = java.util.Calendar.getInstance();

        // Récuperer format heure actuel
        int heures = cal.get(java.util.Calendar.HOUR_OF_DAY);
        int minutes = cal.get(java.util.Calendar.MINUTE);

        // Minutes écoulées depuis minuit
        int temps = (heures * 60) + minutes;

        // Récurperer juste le jour actuelle
        String formattedDate = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)); // jour sous forme de String

        // Only the day of the month is compared, as an unpadded number, so on the 5th
        // formattedDate is "5". heureContact is read as minutes since midnight, like temps.
        if(dateContact.equals(formattedDate)){
            // Under 7 minutes the status dot shows baseline_circle_24 (online), otherwise
            // baseline_circle_19; both are set, as a recycled view keeps the last one. For example,
            // at 10:05 (605) with 600 stored, 5 < 7.
            if (temps - Integer.parseInt(heureContact) < Contacts.ONLINE_THRESHOLD_MINUTES){
                holder.statut.setVisibility(View.VISIBLE);
                holder.statut.setBackgroundResource(R.drawable.baseline_circle_24);
            }else{
                holder.statut.setVisibility(View.VISIBLE);
                holder.statut.setBackgroundResource(R.drawable.baseline_circle_19);
            }

        }else{
            // INVISIBLE rather than GONE keeps the dot's space, so rows keep the same layout
            // whatever the status.
            holder.statut.setVisibility(View.INVISIBLE);
        }



        // Au clique
        holder.image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences prefe = context.getSharedPreferences("Compte", Context.MODE_PRIVATE);
                        String urlprincipale = prefe.getString("URL", "deconnecter");
                        String actuelleNom = prefe.getString("actuelleNom", "null");
                        // The first word of the account's name keys the database; with no stored
                        // name it is "null".
                        String nom = actuelleNom.split(" ")[0];
                        DatabaseHelper dba = new DatabaseHelper(context, nom);
                        // Any failure while creating the chat table is swallowed, so the chat
                        // screen still opens.
                        try {
                            String discutant = contact.getNomPrenom().split(" ")[0];
                            dba.creerTable(discutant);
                        } catch (Exception ignored) {
                        }
                        Intent i = new Intent(context, MainActivity5.class);
                        i.putExtra("nom", nom);
                        // With no stored URL, the default "deconnecter" becomes the start of both
                        // URL extras.
                        String url = urlprincipale + "/chatApp/kaled.php";
                        i.putExtra("URL", url);
                        i.putExtra("URLseul", urlprincipale);
                        i.putExtra("nomPrenom", contact.getNomPrenom());
                        i.putExtra("nomPrenom1", actuelleNom);
                        i.putExtra("image", contact.getImage());
                        i.putExtra("badge", contact.getBadge());
                        context.startActivity(i);
                    }
                }


        );
    }

    /** Remplace les contacts affichés par ceux d'une réponse plus récente. */
    public void setContacts(List<Clignes> contacts) {
        // notifyDataSetChanged rebinds every row, since no per-item change is known.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
