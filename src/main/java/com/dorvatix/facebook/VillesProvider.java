/*
 * Maps a country key to its list of city names, built once in a static initializer and read
 * through one static lookup. The keys are exact strings, some written without spaces or
 * apostrophes, such as "BurkinaFaso", "CôteIvoire" and "RDC". Each of the eleven lists ends with
 * an entry made of its key followed by "Autre", for example "MaliAutre", which callers can use as
 * a catch-all choice.
 */
package com.dorvatix.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VillesProvider {

    /**
     * Filled once during class initialization and never changed afterward by this class, so the
     * lists are ready before the first call to getVillesByPays.
     */
    private static final Map<String, List<String>> villesParPays = new HashMap<>();

    static {
        // === COMORES ===
        villesParPays.put("Comores", new ArrayList<>(Arrays.asList(
                "Moroni", "Mutsamudu", "Fomboni", "Domoni", "Ouani",
                "Iconi", "Tsidjé", "Mitsamiouli", "Adda-Douéni", "Bandrani", "ComoresAutre"
        )));

        // === MADAGASCAR ===
        villesParPays.put("Madagascar", new ArrayList<>(Arrays.asList(
                "Antananarivo", "Toamasina", "Antsirabe", "Mahajanga", "Fianarantsoa",
                "Toliara", "Antsiranana", "Ambovombe", "Nosy Be", "Manakara",
                "Farafangana", "Sambava", "MadagascarAutre"
        )));

        // === FRANCE ===
        villesParPays.put("France", new ArrayList<>(Arrays.asList(
                "Paris", "Marseille", "Lyon", "Toulouse", "Nice", "Nantes", "Strasbourg",
                "Montpellier", "Bordeaux", "Lille", "Rennes", "Reims", "Le Havre",
                "Saint-Étienne", "Toulon", "Grenoble", "Dijon", "Angers", "Nîmes", "Villeurbanne", "FranceAutre"
        )));

        // === BÉNIN ===
        villesParPays.put("Bénin", new ArrayList<>(Arrays.asList(
                "Cotonou", "Porto-Novo", "Parakou", "Djougou", "Bohicon",
                "Natitingou", "Abomey", "Kandi", "Lokossa", "Ouidah", "BéninAutre"
        )));

        // === BURKINA FASO ===
        villesParPays.put("BurkinaFaso", new ArrayList<>(Arrays.asList(
                "Ouagadougou", "Bobo-Dioulasso", "Koudougou", "Banfora", "Ouahigouya",
                "Dédougou", "Kaya", "Tenkodogo", "Fada N'Gourma", "Houndé", "BurkinaFasoAutre"
        )));

        // === CÔTE D'IVOIRE ===
        villesParPays.put("CôteIvoire", new ArrayList<>(Arrays.asList(
                "Abidjan", "Yamoussoukro", "Bouaké", "Daloa", "San-Pédro",
                "Korhogo", "Man", "Divo", "Gagnoa", "Anyama", "CôteIvoireAutre"
        )));

        // === SÉNÉGAL ===
        villesParPays.put("Sénégal", new ArrayList<>(Arrays.asList(
                "Dakar", "Thiès", "Kaolack", "Ziguinchor", "Saint-Louis", "Touba",
                "Mbour", "Rufisque", "Diourbel", "Louga", "SénégalAutre"
        )));

        // === MALI ===
        villesParPays.put("Mali", new ArrayList<>(Arrays.asList(
                "Bamako", "Sikasso", "Kayes", "Mopti", "Koutiala",
                "Ségou", "Gao", "Kati", "Tombouctou", "Nioro du Sahel", "MaliAutre"
        )));

        // === TCHAD ===
        villesParPays.put("Tchad", new ArrayList<>(Arrays.asList(
                "N'Djamena", "Moundou", "Sarh", "Abéché", "Pala",
                "Mongo", "Lai", "Amdjarass", "Fada", "Bousso", "TchadAutre"
        )));

        // === RDC ===
        villesParPays.put("RDC", new ArrayList<>(Arrays.asList(
                "Kinshasa", "Lubumbashi", "Mbuji-Mayi", "Kananga", "Kisangani",
                "Goma", "Bukavu", "Matadi", "Boma", "Uvira", "RDCAutre"
        )));

        // === MAROC ===
        villesParPays.put("Maroc", new ArrayList<>(Arrays.asList(
                "Casablanca", "Rabat", "Marrakech", "Fès", "Agadir",
                "Meknès", "Oujda", "Kenitra", "Tétouan", "Safi", "MarocAutre"
        )));
    }

    /**
     * A plain HashMap lookup that is exact and case-sensitive: "Maroc" returns eleven cities,
     * while "Burkina Faso" or "maroc" returns null, and so does null. The returned list is the
     * stored mutable ArrayList itself, not a copy, so any change a caller makes to it is seen by
     * every later caller.
     */
    public static List<String> getVillesByPays(String pays) {
        return villesParPays.get(pays);
    }
}
