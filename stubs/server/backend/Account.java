// Replacement of the app's chatApp HTTP backend, for running the app and its tests on this machine:
// one user account (public fields, so that tests can seed and read them).
package backend;

import java.util.*;

public class Account {
    public String nom, nomPrenom, password, image, email = "", pays = "", ville = "", sexe = "", age = "",
            recherche = "", etude = "", finance = "", buver = "", vie = "", taille = "", ecole = "", bio = "", idc = "";
    /** Paid tier: non | bleu | or | admin. Every account starts with "non"; only tests change it. */
    public String badge = "non";
    public String visible = "oui";
    /** Last presence ping (kaled 2745): day of month, minutes since midnight. */
    public String date = "", heure = "0";
    public String token = "", monnetisation = "";
    /** Pending notice (notifs.php), cleared by notifs1.php. */
    public String notif = "";
    /** recupbloc.php: bloque answers "oui"; deconnecte answers "dec" once (a forced logout), then clears. */
    public boolean bloque, deconnecte;
    /** supStory.php: others' stories created before this instant (ms) are hidden from me. */
    public long storiesEffacees;
    /** Owner -> instant (ms) I went through their stories (supprimer.php code 1). */
    public final Map<Account, Long> storiesVues = new HashMap<>();
    /** People I passed on (exclu.php). */
    public final Set<Account> exclus = new HashSet<>();

    public Account(String nomPrenom, String password, String image) {
        renommer(nomPrenom);
        this.password = password;
        this.image = image;
    }

    void renommer(String full) {
        nomPrenom = full.trim();
        nom = nomPrenom.split(" ")[0];
    }

    /** Badge as the numeric level of story lists. */
    String niveau() {
        return switch (badge) { case "bleu" -> "1"; case "or" -> "2"; case "admin" -> "3"; default -> "0"; };
    }

    Map<String, Object> profil() {
        return State.o("nomPrenom", nomPrenom, "image", image, "pays", pays, "age", age, "badge", badge,
                "recherche", recherche, "etude", etude, "finance", finance, "buver", buver, "vie", vie,
                "taille", taille, "ecole", ecole, "bio", bio);
    }
}
