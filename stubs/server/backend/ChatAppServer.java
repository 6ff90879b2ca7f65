// Replacement of the app's chatApp HTTP backend, for running the app and its tests on this machine:
// the HTTP side (JDK com.sun.net.httpserver on 127.0.0.1) and every <base>/chatApp/*.php endpoint the app calls,
// plus file uploads/downloads (voice notes, video stories, GIFs, the Firebase Storage stand-in) and /aidek.html.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatAppServer extends State {
    static final String TEXTE = "text/plain; charset=utf-8";
    static final String AIDE = """
            <!DOCTYPE html><html lang="fr"><head><meta charset="utf-8"><title>Aide</title></head><body>
            <h2>Aide</h2>
            <p>Accueil : aimez un profil pour lui envoyer une demande, passez pour ne plus le voir.</p>
            <p>Messages : acceptez les demandes reçues, puis écrivez, envoyez photos, vidéos, GIF ou vocaux.</p>
            <p>Stories : publiez un texte, une image ou une vidéo visible 24 heures par vos amis.</p>
            <p>Réels : publiez, aimez et commentez. Le profil se modifie depuis les paramètres.</p>
            </body></html>""";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** Longest hold of a long-poll with nothing new, in ms. */
    public long attente = 2000;

    private ChatAppServer(HttpServer http) { this.http = http; }

    public static ChatAppServer start(int port) {
        try {
            ChatAppServer s = new ChatAppServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            s.http.createContext("/", s::servir);
            s.http.setExecutor(s.pool);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    @Override public String base() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).base());
    }

    /** A refusal whose text is the reply. */
    static class Refus extends RuntimeException { Refus(String m) { super(m); } }

    static class Req {
        final Map<String, String> params = new HashMap<>();
        byte[] fichier;
        String hote;
        /** The first non-empty value among these keys, else "". */
        String param(String... cles) {
            for (String k : cles) if (!params.getOrDefault(k, "").isEmpty()) return params.get(k);
            return "";
        }
    }

    private void servir(HttpExchange ex) {
        try {
            String chemin = ex.getRequestURI().getPath(), methode = ex.getRequestMethod();
            byte[] corps = ex.getRequestBody().readAllBytes();
            // Bytes are stored under the raw request path and served back by a plain GET of that
            // same path, whereas Firebase Storage uploads go to /v0/b/<bucket>/o and its download
            // URLs need alt=media.
            if (methode.equals("PUT") && (chemin.startsWith("/firebasestorage/") || chemin.startsWith("/chatApp/images/"))) {
                synchronized (this) { files.put(chemin, corps); }
                repondre(ex, 200, TEXTE, "success".getBytes(UTF_8));
            } else if (chemin.equals("/aidek.html")) {
                repondre(ex, 200, "text/html; charset=utf-8", AIDE.getBytes(UTF_8));
            } else if (chemin.matches("/chatApp/\\w+\\.php")) {
                Req r = new Req();
                String h = ex.getRequestHeaders().getFirst("Host");
                r.hote = h == null ? base() : "http://" + h;
                formulaire(ex.getRequestURI().getRawQuery(), r.params);
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (type.startsWith("multipart/") && b.find()) multipart(corps, b.group(1), r);
                else formulaire(new String(corps, UTF_8), r.params);
                String rep;
                synchronized (this) {
                    try {
                        rep = endpoint(chemin.substring(9, chemin.length() - 4), r);
                    } catch (Refus e) {
                        rep = e.getMessage();
                    }
                    notifyAll();
                }
                repondre(ex, rep == null ? 404 : 200, TEXTE, (rep == null ? "introuvable" : rep).getBytes(UTF_8));
            } else {
                byte[] f;
                synchronized (this) { f = files.get(chemin); }
                if (f == null) repondre(ex, 404, TEXTE, "introuvable".getBytes(UTF_8));
                else repondre(ex, 200, typeDe(chemin), f);
            }
        } catch (Exception e) {
            try { repondre(ex, 500, TEXTE, String.valueOf(e).getBytes(UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void repondre(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static String typeDe(String chemin) {
        String e = chemin.substring(chemin.lastIndexOf('.') + 1).toLowerCase();
        return switch (e) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png", "gif", "webp" -> "image/" + e;
            case "mp4", "webm" -> "video/" + e;
            case "3gp" -> "video/3gpp";
            case "m4a" -> "audio/mp4";
            default -> "application/octet-stream";
        };
    }

    static void formulaire(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    // The body is read as ISO-8859-1 so that each char is one byte, then parts go back to bytes.
    static void multipart(byte[] corps, String limite, Req r) {
        Pattern nom = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(corps, ISO_8859_1).split(Pattern.quote("--" + limite))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = nom.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String v = part.substring(h + 4);
            byte[] octets = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) r.fichier = octets;
            else r.params.put(m.group(1), new String(octets, UTF_8));
        }
    }

    private void attendre(BooleanSupplier nouveau) throws InterruptedException {
        long fin = System.currentTimeMillis() + attente;
        for (long t; !nouveau.getAsBoolean() && (t = fin - System.currentTimeMillis()) > 0; ) wait(t);
    }

    private Account cherche(Req r, String... cles) {
        for (String k : cles) {
            Account a = qui(r.param(k));
            if (a != null) return a;
        }
        return null;
    }

    private Account moi(Req r, String... cles) {
        Account a = cherche(r, cles);
        if (a == null) throw new Refus("Compte introuvable.");
        return a;
    }

    static long nombre(String s, long defaut) {
        try { return Long.parseLong(s.trim().split("\\D", 2)[0]); } catch (NumberFormatException e) { return defaut; }
    }

    private Demande demande(Account de, Account a) {
        for (Demande d : demandes) if (d.de == de && d.a == a) return d;
        return null;
    }

    private List<Object> messages(Conv c, Account moi, long apres) {
        List<Object> l = new ArrayList<>();
        for (Msg m : visibles(c, moi))
            if (m.id > apres) l.add(o("id", String.valueOf(m.id), "messages", m.messages,
                    // the app turns "0"/"1" into the media bubbles "01"/"11" only for types with "png"; GIFs need them too
                    "mine", (m.de == moi ? "0" : "1") + (m.type.contains("gif") && !m.type.contains("png") ? "1" : ""),
                    "type", m.type, "reponse", m.reponse, "heure", m.heure));
        return l;
    }

    private String endpoint(String n, Req r) throws InterruptedException {
        List<Object> l = new ArrayList<>();
        switch (n) {
            case "kaled": return kaled(r, l);
            case "Connexion": {
                Account a = accounts.get(r.param("nomPrenom").trim());
                if (a == null) return "Ce compte n'existe pas.";
                return a.password.trim().equals(r.param("password").trim()) ? a.image : "Mot de passe incorrect.";
            }
            case "search_users": {
                String q = r.param("q").trim().toLowerCase();
                for (Account a : accounts.values())
                    if (!q.isEmpty() && l.size() < 10 && a.nomPrenom.toLowerCase().contains(q)) l.add(o("nom_prenom", a.nomPrenom, "photo_url", a.image));
                return json(l);
            }
            // The app tests whether the reply contains the typed name.
            case "verifnom": return parPrenom(r.param("nom")) != null ? r.param("nom") + " existe déjà." : "";
            case "Inscription2": {
                String full = r.param("nomPrenom").trim().replaceAll("\\s+", " ");
                if (full.isEmpty() || r.param("password").isEmpty()) return "Nom ou mot de passe manquant.";
                if (accounts.containsKey(full) || parPrenom(full.split(" ")[0]) != null) return "Ce nom existe déjà.";
                Account a = addAccount(full, r.param("password"), r.param("image").isBlank() ? null : r.param("image").trim());
                a.email = r.param("email"); a.pays = r.param("pays"); a.ville = r.param("ville"); a.idc = r.param("idc");
                a.sexe = r.param("sexe"); a.age = r.param("age"); a.recherche = r.param("recherche"); a.etude = r.param("etude");
                a.finance = r.param("finance"); a.buver = r.param("buver"); a.vie = r.param("vie"); a.taille = r.param("taille");
                a.ecole = r.param("ecole"); a.bio = r.param("bio");
                return "success";
            }
            case "recupCompte": {
                String e = r.param("email").trim();
                for (Account a : accounts.values()) if (e.contains("@") && a.email.trim().equalsIgnoreCase(e)) return "yes";
                return "no";
            }
            case "recupbadge": {
                Account a = cherche(r, "nom");
                return a == null ? "non" : a.badge;
            }
            case "recupbloc": {
                Account a = moi(r, "nom");
                if (a.bloque) return "oui";
                if (!a.deconnecte) return "non";
                a.deconnecte = false;
                return "dec";
            }
            case "recuppays": return moi(r, "nom").pays;
            case "Token": moi(r, "nomPrenom").token = r.param("token"); return "success";
            case "notifs": {
                Account a = cherche(r, "nom");
                return json(List.of(o("notif", a == null ? "" : a.notif)));
            }
            case "notifs1": moi(r, "nom").notif = ""; return "success";
            case "monnetisation1": moi(r, "nom").monnetisation = r.param("date"); return "success";
            case "switch": {
                Account a = moi(r, "nom");
                a.visible = r.param("switch").equals("oui") ? "oui" : "non";
                return a.visible.equals("oui") ? "Profil visible." : "non"; // 5 chars or fewer: the app says "Désactivé"
            }
            case "switch2": return moi(r, "nom").visible;
            case "modifEmail": moi(r, "nom").email = r.param("email").trim(); return "success";
            case "changeProfil": {
                Account a = moi(r, "nomPrenom", "nom");
                a.image = r.param("image").trim();
                bump(a);
                return "success";
            }
            case "modifBiog": {
                Account a = moi(r, "nomPrenom");
                String v = r.param("nouveau");
                switch (r.param("indice")) {
                    case "1" -> a.bio = v;
                    case "2" -> a.recherche = v;
                    case "3" -> a.etude = v;
                    case "4" -> a.finance = v;
                    case "5" -> a.buver = v;
                    case "6" -> a.vie = v;
                    case "7" -> a.taille = v;
                    case "8" -> a.ecole = v;
                    default -> { return "Champ inconnu."; }
                }
                return "success";
            }
            case "modifNom": {
                Account a = moi(r, "ancien_nom", "base");
                String v = r.param("nouvelle_nom").trim().replaceAll("\\s+", " ");
                if (v.isEmpty()) return "Nom invalide.";
                if (!v.contains(" ")) v += a.nomPrenom.substring(a.nom.length()); // a first name alone keeps the rest
                Account b = accounts.get(v), c = parPrenom(v.split(" ")[0]);
                if (b != null && b != a || c != null && c != a) return "Ce nom existe déjà.";
                accounts.remove(a.nomPrenom);
                a.renommer(v);
                accounts.put(a.nomPrenom, a);
                bump(a);
                return "success";
            }
            case "modifAge": moi(r, "nomPrenom", "nom").age = r.param("nouveau").trim(); return "Âge modifié avec succès.";
            case "modifPays": moi(r, "nomPrenom", "nom").pays = r.param("nouveau").trim(); return "Pays modifié avec succès.";
            case "monprofil": {
                Account a = cherche(r, "nomPrenom");
                return json(a == null ? l : List.of(a.profil()));
            }
            case "mempays", "memville": {
                Account me = cherche(r, "nom");
                if (me == null) return "[]";
                String pays = r.param("pays").trim().equals("meme") || r.param("pays").isBlank() ? me.pays : r.param("pays").trim();
                long min = nombre(r.param("minAge"), 0), max = nombre(r.param("maxAge"), 999);
                for (Account a : accounts.values()) {
                    long age = nombre(a.age, -1);
                    if (a != me && a.visible.equals("oui") && conv(me, a, false) == null && !me.exclus.contains(a)
                            && demande(me, a) == null && a.pays.equalsIgnoreCase(pays) && (age < 0 || age >= min && age <= max)
                            && (n.equals("mempays") || a.ville.equalsIgnoreCase(me.ville))) l.add(a.profil());
                }
                return json(l);
            }
            case "recherche_utilisateur": {
                String q = r.param("search").trim().toLowerCase();
                for (Account a : accounts.values())
                    if (!q.isEmpty() && a.nomPrenom.toLowerCase().contains(q)) l.add(o("nomPrenom", a.nomPrenom, "image", a.image));
                return json(o("success", !q.isEmpty(), "data", l));
            }
            case "recherche_amis": {
                Account me = cherche(r, "nom");
                String q = r.param("search").trim().toLowerCase();
                for (Conv c : convs)
                    if (me != null && (c.a == me || c.b == me) && !c.bloque[1 - c.side(me)] && c.autre(me).nomPrenom.toLowerCase().contains(q))
                        l.add(o("nomPrenom", c.autre(me).nomPrenom, "image", c.autre(me).image, "badge", c.autre(me).badge));
                return json(o("success", me != null && !q.isEmpty(), "data", l));
            }
            case "suggestionsVips2", "suggestionsVip": {
                Account me = cherche(r, "nom");
                for (Account a : accounts.values())
                    if (me != null && a != me && a.visible.equals("oui") && conv(me, a, false) == null && !me.exclus.contains(a))
                        l.add(n.equals("suggestionsVip") ? o("nomPrenom", a.nomPrenom, "image", a.image)
                                : o("nomPrenom", a.nomPrenom, "image", a.image, "visible", a.visible, "pays", a.pays, "recherche", a.recherche));
                return json(l);
            }
            case "kaledlike": {
                Account me = moi(r, "nomPrenom"), a = moi(r, "nom");
                Demande inverse = demande(a, me);
                if (me == a || conv(me, a, false) != null) return "success";
                if (inverse != null) { // both liked each other: a match
                    demandes.remove(inverse);
                    conv(me, a, true);
                } else if (demande(me, a) == null) demandes.add(new Demande(me, a, r.param("demande")));
                return "success";
            }
            case "exclu": moi(r, "nom").exclus.add(moi(r, "sonNom")); return "success";
            case "supprimer": {
                Account me = moi(r, "nom"), o = moi(r, "nomPrenom");
                if (r.param("code").equals("7")) { // refuse o's request
                    demandes.remove(demande(o, me));
                } else { // code 1: I went through o's stories
                    me.storiesVues.put(o, System.currentTimeMillis());
                    Conv c = conv(me, o, false);
                    if (c != null) c.ts = tick();
                }
                return "success";
            }
            case "RecupContactsPrime2", "RecupUnique": {
                Account me = cherche(r, "nomPrenom", "nom");
                if (me == null) return "[]";
                long t = nombre(r.param("timestamp"), 0);
                for (Conv c : convs) if (c.a == me || c.b == me) marquer(c, me, false);
                if (n.equals("RecupContactsPrime2")) attendre(() -> !lignes(me, t).isEmpty());
                return json(lignes(me, t));
            }
            case "RecupContactsligne": {
                Account me = cherche(r, "nomPrenom", "nom");
                for (Conv c : convs)
                    if (me != null && (c.a == me || c.b == me) && amis(c.a, c.b)) {
                        Account a = c.autre(me);
                        l.add(o("nomPrenom", a.nomPrenom, "image", a.image, "heure", a.heure, "date", a.date, "badge", a.badge));
                    }
                return json(l);
            }
            case "recupMessagePrime": {
                Account me = cherche(r, "nom"), o = cherche(r, "nomPrenoms", "sonNom");
                long t = nombre(r.param("timestamp"), 0), id = nombre(r.param("id"), 0);
                Conv c = conv(me, o, false);
                if (c != null) marquer(c, me, true);
                attendre(() -> {
                    Conv x = conv(me, o, false);
                    return x != null && (x.ts > t || !messages(x, me, id).isEmpty());
                });
                c = conv(me, o, false);
                if (c == null) return json(o("timestamp", t, "statut", "stop", "mine", "1", "vue", "0", "recu", "0", "messages", l));
                marquer(c, me, true);
                List<Msg> v = visibles(c, me);
                Msg d = v.isEmpty() ? null : v.get(v.size() - 1);
                return json(o("timestamp", c.ts, "statut", c.ecrit[1 - c.side(me)] ? "ecrit" : "stop",
                        "mine", d != null && d.de == me ? "0" : "1", "vue", d != null && d.vue ? "1" : "0",
                        "recu", d != null && d.recu ? "1" : "0", "messages", messages(c, me, id)));
            }
            case "messages": {
                Account me = moi(r, "nomPrenom1", "nom"), o = moi(r, "nomPrenom", "sonNom");
                if (me != o) envoyer(me, o, r.param("messages"), r.param("type").isEmpty() ? ".text" : r.param("type"),
                        r.param("reponse").isEmpty() ? "kaled" : r.param("reponse"), r.param("heure"));
                return json(lignes(me, 0));
            }
            case "messageDirect": {
                Account me = moi(r, "nomPrenom1", "nom"), o = moi(r, "nomPrenom", "son_nom");
                if (me == o) return "Vous ne pouvez pas vous écrire.";
                return envoyer(me, o, r.param("message"), ".text", "kaled", "") != null ? "Message envoyé." : "Message non remis.";
            }
            case "audio": {
                Account me = moi(r, "nomPrenom1", "nom"), o = moi(r, "nomPrenom", "sonNom", "message");
                if (r.fichier == null) return "Fichier manquant.";
                String chemin = "/vocal/" + ++ids + ".m4a";
                files.put("/chatApp" + chemin, r.fichier);
                envoyer(me, o, chemin, ".mp3", "kaled", r.param("heure", "date"));
                return "success";
            }
            case "ecriture": { // nom is the other's first name, sonNom my full name
                Account me = moi(r, "sonNom"), o = moi(r, "nom");
                Conv c = conv(me, o, false);
                boolean e = r.param("ecrit").equals("1");
                if (c != null && c.ecrit[c.side(me)] != e) {
                    c.ecrit[c.side(me)] = e;
                    c.ts = tick();
                }
                return "success";
            }
            case "supprimeMessage": {
                Account me = moi(r, "nomprenom", "nom"), o = moi(r, "sonnomprenom", "sonnom");
                Conv c = conv(me, o, false);
                long id = nombre(r.param("id"), -1);
                if (c == null || !c.msgs.removeIf(m -> m.id == id && m.de == me)) return "Message introuvable.";
                c.ts = tick();
                return "success";
            }
            case "bloquage": { // choix "1" blocks; any other choix (delete sends "2") only hides the past
                Account me = moi(r, "nom"), o = moi(r, "nomPrenom", "sonNom");
                Conv c = conv(me, o, true);
                int s = c.side(me);
                c.bloque[s] = r.param("choix").equals("1");
                c.efface[s] = ids;
                c.ecrit[s] = false;
                c.ts = tick();
                return "success";
            }
            case "storyTexte", "storyImages": {
                ajouterStory(moi(r, "nomPrenom", "nom"), r.param("identifiant"), r.param("image"), r.param("texte"), r.param("heure"));
                return "Story publiée avec succès.";
            }
            case "video": {
                Account me = moi(r, "nomPrenom", "nom");
                if (r.fichier == null) return "Fichier manquant.";
                String chemin = "/chatApp/videos/" + ++ids + ".mp4";
                files.put(chemin, r.fichier);
                ajouterStory(me, r.param("identifiant"), r.hote + chemin, r.param("texte"), r.param("heure"));
                return "success";
            }
            case "supStory": {
                Account me = moi(r, "nom");
                me.storiesEffacees = System.currentTimeMillis();
                bump(me);
                return "Stories effacées, sauf les vôtres.";
            }
            case "supprimeStory": {
                Account me = moi(r, "nom");
                Story s = story(r.param("identifiant"));
                if (s == null || s.owner != me) return "Story introuvable.";
                stories.remove(s);
                bump(me);
                return "success";
            }
            case "partage": {
                ajouterReel(moi(r, "nomPrenom"), r.param("identifiant"), r.param("texte"), r.param("image1"), r.param("heure"));
                return "success";
            }
            case "suppressionPub": return reels.remove(reel(r.param("id"))) ? "Publication supprimée." : "Publication introuvable.";
            case "suppressionImage": {
                Account me = moi(r, "nom");
                return reels.removeIf(x -> x.owner == me && x.image1.equals(r.param("url").trim())) ? "success" : "Image introuvable.";
            }
            case "supprimeCommentaire": { // identifiant is the reel; the comment is found by author and text
                Account me = moi(r, "nomPrenom");
                Reel x = reel(r.param("identifiant"));
                if (x != null) for (Comment c : x.comments)
                    if (c.auteur == me && c.commentaire.equals(r.param("commentaire"))) { x.comments.remove(c); return "success"; }
                return "Commentaire introuvable.";
            }
            case "supprimerepCommentaire": { // identifiant is the comment; its row 0 in the app is the comment itself
                Account me = moi(r, "nomPrenom");
                Comment c = comment(r.param("identifiant"));
                if (c == null) return "Commentaire introuvable.";
                for (Comment x : c.reponses)
                    if (x.auteur == me && x.commentaire.equals(r.param("commentaire"))) { c.reponses.remove(x); return "success"; }
                if (c.auteur != me || !c.commentaire.equals(r.param("commentaire"))) return "Commentaire introuvable.";
                for (Reel x : reels) x.comments.remove(c);
                return "success";
            }
            default: return null;
        }
    }

    private String kaled(Req r, List<Object> l) {
        switch (r.param("code")) {
            case "2745": { // presence; the reply lists the people I sent a request to
                Account me = moi(r, "nom");
                me.date = r.param("date");
                me.heure = r.param("heure");
                bump(me);
                for (Demande d : demandes) if (d.de == me) l.add(o("nomPrenom", d.a.nomPrenom));
                return json(l);
            }
            case "100": {
                Account me = moi(r, "nom");
                Msg best = null;
                for (Conv c : convs)
                    if (c.a == me || c.b == me) for (Msg m : visibles(c, me)) if (m.a == me && (best == null || m.id > best.id)) best = m;
                return json(List.of(o("message", best == null ? "null" : best.messages)));
            }
            case "25": {
                Account o = cherche(r, "nomPrenom");
                return json(o == null ? l : List.of(o("date", o.date, "heure", o.heure)));
            }
            case "30": {
                Account me = moi(r, "nom"), o = moi(r, "sonNom");
                Conv c = conv(me, o, false);
                return json(c == null ? l : messages(c, me, 0));
            }
            case "10": {
                Account me = cherche(r, "nom");
                for (Demande d : demandes) if (d.a == me) l.add(o("nomPrenom", d.de.nomPrenom, "demande", d.demande, "image", d.de.image));
                return json(l);
            }
            case "15": { // accept a request, or a mutual like
                Account me = moi(r, "nomPrenom1", "nom"), o = moi(r, "nomPrenom", "son_nom");
                demandes.removeIf(d -> d.de == o && d.a == me || d.de == me && d.a == o);
                Conv c = conv(me, o, true);
                if (c == null) return "Demande impossible.";
                c.bloque[c.side(me)] = false;
                c.ts = tick();
                return "success";
            }
            case "71": { // one tile per owner, the latest story; the most recent owner last
                Account me = cherche(r, "nom");
                Map<Account, Story> der = new LinkedHashMap<>();
                for (Story s : stories) if (me != null && voit(me, s)) { der.remove(s.owner); der.put(s.owner, s); }
                for (Story s : der.values()) l.add(o("nomPrenom", s.owner.nomPrenom, "nombre", s.owner.niveau(), "image", s.image, "texte", s.texte));
                return json(l);
            }
            case "999": {
                Account p = cherche(r, "nom");
                for (Story s : stories)
                    if (s.owner == p && vivante(s)) l.add(o("nomPrenom", p.nomPrenom, "image", s.image, "heure", s.heure,
                            "identifiant", s.identifiant, "profil", p.image, "texte", s.texte));
                return json(l);
            }
            case "1006": { // a view ("kaled") or a reaction
                Story s = story(r.param("identifiant"));
                Account v = cherche(r, "nomPrenom");
                if (s == null || v == null) return "Story introuvable.";
                if (v == s.owner) return "success";
                Vue vu = s.vues.stream().filter(x -> x.qui == v).findFirst().orElse(null);
                if (vu == null) s.vues.add(vu = new Vue(v));
                if (!r.param("coeur").isEmpty() && !r.param("coeur").equals("kaled")) vu.coeur = r.param("coeur");
                if (!r.param("date").isEmpty() || vu.date.isEmpty()) vu.date = r.param("date").isEmpty() ? maintenant() : r.param("date");
                return "success";
            }
            case "1007": {
                Account me = moi(r, "nom");
                Story s = story(r.param("identifiant"));
                if (s != null && s.owner == me)
                    for (Vue v : s.vues) l.add(o("nomPrenom", v.qui.nomPrenom, "image", v.qui.image, "coeur", v.coeur, "date", v.date, "badge", v.qui.badge));
                return json(l);
            }
            case "3": {
                for (int i = reels.size() - 1; i >= 0; i--) {
                    Reel x = reels.get(i);
                    StringJoiner likers = new StringJoiner(" ");
                    for (Like k : x.likes) likers.add(k.qui.nom);
                    l.add(o("nomPrenom", x.owner.nomPrenom, "texte", x.texte, "image", x.owner.image, "image1", x.image1,
                            "identifiant", x.identifiant, "liker", likers.toString(), "likes", String.valueOf(x.likes.size()),
                            "heure", x.heure, "com", String.valueOf(x.comments.size()), "badge", x.owner.badge));
                }
                return json(l);
            }
            case "3461": {
                Account me = moi(r, "nomPrenom", "nom");
                Reel x = reel(r.param("identifiant"));
                if (x == null) return "Publication introuvable.";
                if (x.likes.stream().noneMatch(k -> k.qui == me)) x.likes.add(new Like(me, r.param("type").isEmpty() ? "like" : r.param("type")));
                return "success";
            }
            case "10119": {
                Reel x = reel(r.param("identifiant"));
                if (x != null) for (Like k : x.likes) l.add(o("nomPrenom", k.qui.nomPrenom, "image", k.qui.image, "type", k.type, "badge", k.qui.badge));
                return json(l);
            }
            case "129": {
                Reel x = reel(r.param("identifiant"));
                if (x != null) for (Comment c : x.comments)
                    l.add(o("nomPrenom", c.auteur.nomPrenom, "commentaire", c.commentaire, "profil", c.auteur.image,
                            "identifiant", c.identifiant, "reponse", "a".repeat(c.reponses.size()), "badge", c.auteur.badge));
                return json(l);
            }
            case "130": {
                Account me = moi(r, "nomPrenom");
                Reel x = reel(r.param("identifiant"));
                if (x == null) return "Publication introuvable.";
                String id = r.param("identifiantc");
                x.comments.add(new Comment(id.isEmpty() || comment(id) != null ? "com" + ++ids : id, me, r.param("commentaire")));
                return "success";
            }
            case "1010": {
                Account me = moi(r, "nomPrenom");
                Comment c = comment(r.param("identifiant"));
                if (c == null) return "Commentaire introuvable.";
                c.reponses.add(new Comment("rep" + ++ids, me, r.param("commentaire")));
                return "success";
            }
            case "1011": {
                Comment c = comment(r.param("identifiant"));
                if (c != null) for (Comment x : c.reponses)
                    l.add(o("nomPrenom", x.auteur.nomPrenom, "commentaire", x.commentaire, "profil", x.auteur.image, "badge", x.auteur.badge));
                return json(l);
            }
            default: throw new Refus("Code inconnu.");
        }
    }
}
