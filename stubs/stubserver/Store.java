// Stand-in for the app's servers (see StubServer): the data they serve, kept in memory. It is loaded
// from the seed file stubs/seed-data.json; sessions, favourites, saved and recent searches, listings
// and uploaded images change only here and are lost when the server stops.
package stubserver;

import com.google.gson.Gson;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Store {

    static final Gson GSON = new Gson();
    static final long DAY = 24L * 60 * 60 * 1000;

    // ---- seed data (field names are the keys of the seed file) ----

    public static class Country { public int Id; public String Name; public String Currency; }

    public static class Region { public int Id; public int CountryId; public String Name; }

    public static class Zip { public int CountryId; public String Zip; public String City; public double GeoLat; public double GeoLon; }

    public static class BikeType { public String Name; public String VehicleType; public String Image; }

    public static class Brand { public int Id; public String Name; public boolean Top; }

    public static class Model {
        public int Id;
        public int BrandId;
        public String Name;
        public String BikeType;
        public String Stroke;
        public int Cylinders;
        public String Licence;
        public int SeatHeight;
        public int Weight;
        public int Torque;
        public String TestReportUrl;
        public PelnoVelAPI.TechnicalData Tech;
        public PelnoVelAPI.ModelFazitEntry Fazit;
    }

    public static class Editor { public int EditorId; public String EditorName; public String EditorImage; }

    /** An editors' collection: either a search (SearchParameter) or a list of bikes (BikeIds). */
    public static class Collection {
        public int Id;
        public int EditorId;
        public String Title;
        public String SubTitle;
        public String Description;
        public String TitleImage;
        public String ExternalLink;
        public String VideoLink;
        public PelnoVelAPI.BikeSearchParams SearchParameter;
        public List<Integer> BikeIds;
    }

    /** A home-screen tag; Kind is "Trend" or "BrandNew". */
    public static class Tag { public String Kind; public String Name; public PelnoVelAPI.BikeSearchParams SearchParams; }

    public static class Dealer extends PelnoVelAPI.DealerListEntry { public int CountryId; }

    /** A saved search (bike spion); Seen holds the hits the user has already been shown. */
    public static class Spion {
        public int Id;
        public String Name;
        public int CountryId;
        public PelnoVelAPI.BikeSearchParams SearchParams;
        public HashSet<Integer> Seen;
    }

    public static class Recent { public int Id; public int CountryId; public long Time; public PelnoVelAPI.BikeSearchParams SearchParams; }

    public static class User {
        public int Id;
        public String Password;
        public PelnoVelAPI.UserProfileData Profile;
        public Boolean SpionNotifications;
        public Boolean FavoriteNotifications;
        /** Bike ids; a favourite's id is favoriteId(user, bike). */
        public ArrayList<Integer> Favorites;
        public ArrayList<Integer> LastVisited;
        public ArrayList<Spion> Spions;
        public ArrayList<Recent> RecentSearches;
        public String PushHandle;
        public String DeviceId;
        public String Platform;
    }

    /** A listing. Bike.ImageUrls holds image paths below /images/ (see url). */
    public static class Listing {
        public int Id;
        public int SellerId;
        public String Title;
        public int OnlineDays;
        public long Created;
        public int Views;
        public boolean Premium;
        public PelnoVelAPI.Bike Bike;
    }

    public List<Country> countries;
    public List<Region> regions;
    public List<Zip> zipCodes;
    public List<PelnoVelAPI.NameAndId> colors;
    public List<PelnoVelAPI.NameAndId> fuelTypes;
    public List<PelnoVelAPI.NameAndId> driveTypes;
    public List<PelnoVelAPI.NameAndId> engineTypes;
    public List<PelnoVelAPI.NameAndId> transmissionTypes;
    public List<PelnoVelAPI.NameAndId> groundsForObjection;
    public List<BikeType> bikeTypes;
    /** Name shown in the search → Bike field (Boolean) that holds it. */
    public LinkedHashMap<String, String> equipments;
    public LinkedHashMap<String, String> miscellaneous;
    public LinkedHashMap<String, String> customizations;
    public List<Brand> brands;
    public List<Model> models;
    public List<Editor> editors;
    public List<Collection> collections;
    public List<Tag> tags;
    public PelnoVelAPI.AdGetForHomeScreenResponse ad;
    public List<PelnoVelAPI.ProductAd> productAds;
    public List<Dealer> dealers;
    public List<User> users;
    public List<Listing> bikes;

    // ---- state kept while running ----

    /** "http://127.0.0.1:<port>/", set by StubServer. */
    transient String base = "";
    /** "https://127.0.0.1:<port>/images/", the picture server's TLS port, set by StubServer. */
    transient String imageBase = "";
    public transient Map<String, Integer> sessions = new HashMap<>();
    transient Map<String, byte[]> uploads = new HashMap<>();
    transient Map<String, byte[]> pictures = new HashMap<>();
    /** Reports of suspicious listings: {bikeId, groundId, userId or 0}. */
    public transient List<int[]> reports = new ArrayList<>();
    /** Facebook tokens connected to users (older REST API: connectfacebook, fblogin). */
    public transient Map<String, Integer> facebook = new HashMap<>();
    /** Mails it would have sent: {to, subject, text}. */
    public transient List<String[]> mails = new ArrayList<>();
    transient int nextId = 1000;

    public static Store load(File seed) throws IOException {
        Store store;
        try (Reader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            store = GSON.fromJson(in, Store.class);
        }
        long now = System.currentTimeMillis();
        for (Listing l : store.bikes) {
            l.Created = now - l.OnlineDays * DAY;
            store.nextId = Math.max(store.nextId, l.Id + 1);
            PelnoVelAPI.TechnicalData tech = store.model(l.Bike.ModelId).Tech;
            if (l.Bike.HasAbs == null) l.Bike.HasAbs = tech.HasAbs;
            if (l.Bike.HasEStarter == null) l.Bike.HasEStarter = tech.HasEStarter;
            if (l.Bike.HasKickstarter == null) l.Bike.HasKickstarter = tech.HasKickstarter;
            if (l.Bike.IsAllowedToBeUsedOnStreets == null) l.Bike.IsAllowedToBeUsedOnStreets = true;
        }
        for (User u : store.users) {
            if (u.SpionNotifications == null) u.SpionNotifications = true;
            if (u.FavoriteNotifications == null) u.FavoriteNotifications = true;
            if (u.Favorites == null) u.Favorites = new ArrayList<>();
            if (u.LastVisited == null) u.LastVisited = new ArrayList<>();
            if (u.Spions == null) u.Spions = new ArrayList<>();
            if (u.RecentSearches == null) u.RecentSearches = new ArrayList<>();
            for (Spion s : u.Spions) {
                if (s.Seen == null) s.Seen = new HashSet<>();
            }
            for (int i = 0; i < u.RecentSearches.size(); i++) {
                u.RecentSearches.get(i).Time = now - (i + 1) * 3600_000L;
            }
        }
        return store;
    }

    int newId() {
        return nextId++;
    }

    /** Absolute URL of an image path below /images/; URLs that are already absolute stay. */
    String url(String path) {
        if (path == null || path.startsWith("http")) return path;
        return imageBase + path;
    }

    /** Stores the first part of a multipart/form-data body as a new image of the listing. */
    void addUpload(Listing l, String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) throw new JsonApi.Failure(400, "ArgumentException", "Kein multipart/form-data");
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        int start = JsonApi.indexOf(body, delimiter.getBytes(StandardCharsets.ISO_8859_1), 0);
        int content = start < 0 ? -1 : JsonApi.indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
        int end = content < 4 ? -1 : JsonApi.indexOf(body, ("\r\n" + delimiter).getBytes(StandardCharsets.ISO_8859_1), content);
        if (end < 0) throw new JsonApi.Failure(400, "ArgumentException", "Keine Datei im Upload");
        byte[] file = java.util.Arrays.copyOfRange(body, content, end);
        String path = "uploads/" + l.Id + "-" + newId() + (StubServer.imageType(file).equals("image/png") ? ".png" : ".jpg");
        uploads.put(path, file);
        l.Bike.ImageUrls.add(path);
    }

    /** Moves the listing's image at oldPosition to newPosition (both from 1). */
    static void moveImage(Listing l, Integer oldPosition, Integer newPosition) {
        int from = oldPosition == null ? -1 : oldPosition - 1;
        int to = newPosition == null ? -1 : newPosition - 1;
        int size = l.Bike.ImageUrls.size();
        if (from < 0 || from >= size || to < 0 || to >= size) throw new JsonApi.Failure(400, "ArgumentException", "Kein Bild an Position " + oldPosition + " oder " + newPosition);
        l.Bike.ImageUrls.add(to, l.Bike.ImageUrls.remove(from));
    }

    /** An uploaded image, or else a plain solid-colour PNG whose colour follows from the path. */
    synchronized byte[] image(String path) {
        if (uploads.containsKey(path)) return uploads.get(path);
        return pictures.computeIfAbsent(path, p -> {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[160 * 120];
            java.util.Arrays.fill(pixels, Color.HSBtoRGB((p.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
            img.setRGB(0, 0, 160, 120, pixels, 0, 160);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    static <T> T copy(Object o, Class<T> type) {
        return GSON.fromJson(GSON.toJsonTree(o), type);
    }

    static int favoriteId(int userId, int bikeId) {
        return userId * 100000 + bikeId;
    }

    // ---- look-ups ----

    public Listing listing(Integer id) {
        for (Listing l : bikes) if (id != null && l.Id == id) return l;
        return null;
    }

    public User user(Integer id) {
        for (User u : users) if (id != null && u.Id == id) return u;
        return null;
    }

    public User userByEmail(String email) {
        for (User u : users) if (u.Profile.Email != null && u.Profile.Email.equalsIgnoreCase(email)) return u;
        return null;
    }

    Dealer dealer(int id) {
        for (Dealer d : dealers) if (d.MemberId == id) return d;
        return null;
    }

    Model model(Integer id) {
        for (Model m : models) if (id != null && m.Id == id) return m;
        return null;
    }

    Brand brand(Integer id) {
        for (Brand b : brands) if (id != null && b.Id == id) return b;
        return null;
    }

    BikeType bikeType(String name) {
        for (BikeType t : bikeTypes) if (t.Name.equals(name)) return t;
        return null;
    }

    Country country(int id) {
        for (Country c : countries) if (c.Id == id) return c;
        return null;
    }

    Zip zip(int countryId, String zip) {
        for (Zip z : zipCodes) if ((countryId == 0 || z.CountryId == countryId) && z.Zip.equals(zip)) return z;
        return null;
    }

    Editor editor(int id) {
        for (Editor e : editors) if (e.EditorId == id) return e;
        return null;
    }

    static String name(List<PelnoVelAPI.NameAndId> list, Integer id) {
        for (PelnoVelAPI.NameAndId n : list) if (id != null && n.Id.equals(id)) return n.Name;
        return null;
    }

    String brandName(Listing l) {
        Brand b = brand(l.Bike.BrandId);
        return b == null ? "" : b.Name;
    }

    String modelName(Listing l) {
        Model m = model(l.Bike.ModelId);
        return m == null ? "" : m.Name;
    }

    // ---- where a listing is: its seller's address (a dealer's, or the private seller's profile) ----

    int countryOf(Listing l) {
        Dealer d = dealer(l.SellerId);
        if (d != null) return d.CountryId;
        User u = user(l.SellerId);
        return u == null || u.Profile.AddressCountryId == null ? 1 : u.Profile.AddressCountryId;
    }

    String zipOf(Listing l) {
        Dealer d = dealer(l.SellerId);
        if (d != null) return d.ZipCode;
        User u = user(l.SellerId);
        return u == null ? null : u.Profile.AddressZip;
    }

    String cityOf(Listing l) {
        Dealer d = dealer(l.SellerId);
        if (d != null) return d.City;
        User u = user(l.SellerId);
        return u == null ? null : u.Profile.AddressCity;
    }

    /** {latitude, longitude}, or null when the seller's zip code is unknown. */
    double[] pointOf(Listing l) {
        Dealer d = dealer(l.SellerId);
        if (d != null) return new double[] {d.GeoLatitude, d.GeoLongitude};
        Zip z = zip(countryOf(l), zipOf(l));
        return z == null ? null : new double[] {z.GeoLat, z.GeoLon};
    }

    boolean isDealer(Listing l) {
        return dealer(l.SellerId) != null;
    }

    String currency(int countryId) {
        Country c = country(countryId);
        return c == null ? "EUR" : c.Currency;
    }

    /** The names of map whose Boolean field on the bike is true (equipments, miscellaneous, customizations). */
    static List<String> flags(Map<String, String> map, PelnoVelAPI.Bike bike) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            try {
                if (Boolean.TRUE.equals(PelnoVelAPI.Bike.class.getField(e.getValue()).get(bike))) names.add(e.getKey());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("seed names no Bike field " + e.getValue(), ex);
            }
        }
        return names;
    }

    /** Titles of the collections the listing belongs to. */
    List<String> collectionsOf(Listing l) {
        List<String> titles = new ArrayList<>();
        for (Collection c : collections) {
            if (c.BikeIds != null ? c.BikeIds.contains(l.Id) : Search.matches(this, l, c.SearchParameter, 0, null)) {
                titles.add(c.Title);
            }
        }
        return titles;
    }
}
