// Replacement of the app's chatApp HTTP backend, for running the app and its tests on this machine:
// the state kept in memory (public, so that tests can seed and read it) and a tiny JSON writer.
// Lock: the server object; the endpoints run inside synchronized (server).
package backend;

import java.text.SimpleDateFormat;
import java.util.*;

public abstract class State {
    public abstract String base();

    /** Accounts by full name, case-insensitive. */
    public final Map<String, Account> accounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final List<Demande> demandes = new ArrayList<>();
    public final List<Conv> convs = new ArrayList<>();
    public final List<Story> stories = new ArrayList<>();
    public final List<Reel> reels = new ArrayList<>();
    /** Uploaded files by request path, e.g. "/chatApp/vocal/101.m4a", "/firebasestorage/image/1.jpg". */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Message, conversation and generated ids share this counter, so row ids stay unique. */
    public long ids = 100;
    private long dernierTick;

    public static class Demande {
        public final Account de, a;
        public final String demande;
        public Demande(Account de, Account a, String demande) { this.de = de; this.a = a; this.demande = demande; }
    }

    public static class Msg {
        public final long id;
        public final Account de, a;
        public final String messages, type, reponse, heure;
        public boolean recu, vue;
        Msg(long id, Account de, Account a, String messages, String type, String reponse, String heure) {
            this.id = id; this.de = de; this.a = a; this.messages = messages; this.type = type; this.reponse = reponse; this.heure = heure;
        }
    }

    /** A conversation (friendship) between a and b; arrays are indexed by side (0 = a, 1 = b). */
    public static class Conv {
        public final Account a, b;
        public final long id;
        /** Last change, epoch seconds, strictly increasing over all changes (the list cursor). */
        public long ts;
        public final List<Msg> msgs = new ArrayList<>();
        public final boolean[] ecrit = new boolean[2], bloque = new boolean[2];
        /** Messages with an id up to this are hidden from that side (deleted conversation). */
        public final long[] efface = new long[2];
        Conv(Account a, Account b, long id) { this.a = a; this.b = b; this.id = id; }
        public int side(Account x) { return x == a ? 0 : 1; }
        public Account autre(Account x) { return x == a ? b : a; }
    }

    public static class Story {
        public final String identifiant;
        public final Account owner;
        /** Media URL, or the text of a text story; texte is the caption or the colour name. */
        public final String image, texte, heure;
        public final long cree = System.currentTimeMillis();
        public final List<Vue> vues = new ArrayList<>();
        Story(String identifiant, Account owner, String image, String texte, String heure) {
            this.identifiant = identifiant; this.owner = owner; this.image = image; this.texte = texte; this.heure = heure;
        }
    }

    public static class Vue {
        public final Account qui;
        public String coeur = "kaled", date = "";
        Vue(Account qui) { this.qui = qui; }
    }

    public static class Reel {
        public final String identifiant;
        public final Account owner;
        public final String texte, image1, heure;
        public final List<Like> likes = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
        Reel(String identifiant, Account owner, String texte, String image1, String heure) {
            this.identifiant = identifiant; this.owner = owner; this.texte = texte; this.image1 = image1; this.heure = heure;
        }
    }

    public static class Like {
        public final Account qui;
        public final String type;
        Like(Account qui, String type) { this.qui = qui; this.type = type; }
    }

    /** A comment of a reel, or a reply of a comment (then its reponses stay empty). */
    public static class Comment {
        public final String identifiant;
        public final Account auteur;
        public final String commentaire;
        public final List<Comment> reponses = new ArrayList<>();
        Comment(String identifiant, Account auteur, String commentaire) { this.identifiant = identifiant; this.auteur = auteur; this.commentaire = commentaire; }
    }

    // ---- accounts ----

    /** Seeds an account (badge "non"); image null gives a local placeholder URL. */
    public synchronized Account addAccount(String nomPrenom, String password, String image) {
        Account a = new Account(nomPrenom, password, image == null ? base() + "/chatApp/profil.png" : image);
        accounts.put(a.nomPrenom, a);
        return a;
    }

    public synchronized Account parPrenom(String nom) {
        for (Account a : accounts.values()) if (a.nom.equalsIgnoreCase(nom.trim())) return a;
        return null;
    }

    /** A full name, else a first name (the app sends either under the same key). */
    public synchronized Account qui(String nom) {
        if (nom == null || nom.isBlank()) return null;
        Account a = accounts.get(nom.trim());
        return a != null ? a : parPrenom(nom.trim().split(" ")[0]);
    }

    // ---- conversations ----

    long tick() { return dernierTick = Math.max(System.currentTimeMillis() / 1000, dernierTick + 1); }

    public synchronized Conv conv(Account x, Account y, boolean creer) {
        for (Conv c : convs) if (c.a == x && c.b == y || c.a == y && c.b == x) return c;
        if (!creer || x == null || y == null || x == y) return null;
        Conv c = new Conv(x, y, ++ids);
        c.ts = tick();
        convs.add(c);
        return c;
    }

    public synchronized boolean amis(Account x, Account y) {
        Conv c = conv(x, y, false);
        return c != null && !c.bloque[0] && !c.bloque[1];
    }

    void bump(Account x) {
        for (Conv c : convs) if (c.a == x || c.b == x) c.ts = tick();
    }

    /** Sends a chat message; null when the recipient has blocked the sender (the message is dropped). */
    public synchronized Msg envoyer(Account de, Account a, String texte, String type, String reponse, String heure) {
        Conv c = conv(de, a, true);
        int s = c.side(de);
        c.bloque[s] = false; // writing again undoes my own delete/block
        c.ecrit[s] = false;
        c.ts = tick();
        if (c.bloque[1 - s]) return null;
        Msg m = new Msg(++ids, de, a, texte, type, reponse, heure.isBlank() ? maintenant() : heure);
        c.msgs.add(m);
        return m;
    }

    List<Msg> visibles(Conv c, Account moi) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : c.msgs) if (m.id > c.efface[c.side(moi)]) l.add(m);
        return l;
    }

    /** Marks the messages to me as delivered (and seen); true when something changed. */
    boolean marquer(Conv c, Account moi, boolean vue) {
        boolean change = false;
        for (Msg m : c.msgs)
            if (m.a == moi && (!m.recu || vue && !m.vue)) { m.recu = true; m.vue |= vue; change = true; }
        if (change) c.ts = tick();
        return change;
    }

    Map<String, Object> ligne(Conv c, Account moi) {
        Account o = c.autre(moi);
        List<Msg> v = visibles(c, moi);
        Msg m = v.isEmpty() ? null : v.get(v.size() - 1);
        int nonLus = 0;
        for (Msg x : v) if (x.a == moi && !x.vue) nonLus++;
        return o("nomPrenom", o.nomPrenom, "message", m == null ? "" : m.messages, "image", o.image,
                "mine", m != null && m.de == moi ? "0" : "1", "recu", m != null && m.recu ? "1" : "0",
                "vue", m != null && m.vue ? "1" : "0", "nombre", String.valueOf(nonLus), "heure", o.heure, "date", o.date,
                "story", storyNonVue(o, moi) ? "oui" : "non", "id", String.valueOf(m == null ? c.id : m.id),
                "badge", o.badge, "ecrit", c.ecrit[1 - c.side(moi)] ? "1" : "0", "timestamp", c.ts);
    }

    /** My conversation rows changed after the cursor (epoch seconds). */
    List<Object> lignes(Account moi, long depuis) {
        List<Object> l = new ArrayList<>();
        for (Conv c : convs)
            if (montre(c, moi) && c.ts > depuis) l.add(ligne(c, moi));
        return l;
    }

    /** In my list unless I blocked it, or deleted it and nothing came since. */
    boolean montre(Conv c, Account moi) {
        int s = c.side(moi);
        return (c.a == moi || c.b == moi) && !c.bloque[s] && (c.efface[s] == 0 || !visibles(c, moi).isEmpty());
    }

    // ---- stories ----

    public synchronized Story ajouterStory(Account owner, String id, String image, String texte, String heure) {
        if (id.isBlank() || story(id) != null) id = "story" + ++ids;
        Story s = new Story(id, owner, image, texte, heure);
        stories.add(s);
        bump(owner);
        return s;
    }

    Story story(String id) {
        for (Story s : stories) if (s.identifiant.equals(id)) return s;
        return null;
    }

    static boolean vivante(Story s) { return System.currentTimeMillis() - s.cree < 24 * 3600_000L; }

    /** Friends see a story; "@tous" in its text shows it to everybody. */
    boolean voit(Account moi, Story s) {
        return vivante(s) && (s.owner == moi || s.cree >= moi.storiesEffacees
                && (amis(moi, s.owner) || s.texte.contains("@tous")));
    }

    boolean storyNonVue(Account owner, Account moi) {
        for (Story s : stories)
            if (s.owner == owner && voit(moi, s) && s.cree > moi.storiesVues.getOrDefault(owner, -1L)) return true;
        return false;
    }

    // ---- reels ----

    public synchronized Reel ajouterReel(Account owner, String id, String texte, String image1, String heure) {
        if (id.isBlank() || reel(id) != null) id = "pub" + ++ids;
        Reel r = new Reel(id, owner, texte, image1, heure);
        reels.add(r);
        return r;
    }

    Reel reel(String id) {
        for (Reel r : reels) if (r.identifiant.equals(id)) return r;
        return null;
    }

    Comment comment(String id) {
        for (Reel r : reels) for (Comment c : r.comments) if (c.identifiant.equals(id)) return c;
        return null;
    }

    // ---- helpers ----

    static String maintenant() { return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()); }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        json(b, v);
        return b.toString();
    }

    private static void json(StringBuilder b, Object v) {
        if (v instanceof Map<?, ?> m) {
            b.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                json(b, e.getKey().toString());
                b.append(':');
                json(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) { if (i > 0) b.append(','); json(b, l.get(i)); }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v == null) {
            b.append("null");
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
