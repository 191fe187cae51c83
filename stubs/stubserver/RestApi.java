// Stand-in for the app's older REST API (support/Api.java, see StubServer), answered at the root of
// the same server from the same Store as JsonApi: the same users, listings and favourites. The old
// client sends no session; the user is the id in the path (or the body's / query's userId). Replies
// are the JSON the app reads into model.Bike, SimpleBike, Profile, Seller and support.Api's reply
// classes; an error is an HTTP error status with a {"Message": ...} body.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RestApi {

    private final Store store;
    private final HttpExchange exchange;
    /** Builds the listing's DTOs the JSON API shows, which the old replies are made from. */
    private final JsonApi json;
    private final Map<String, String> query = new HashMap<>();
    private JsonObject body;

    RestApi(Store store, HttpExchange exchange) {
        this.store = store;
        this.exchange = exchange;
        this.json = new JsonApi(store, exchange);
    }

    void handle() throws IOException {
        String method = exchange.getRequestMethod();
        String[] p = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        try {
            JsonElement reply = route(method, p);
            StubServer.sendJson(exchange, 200, reply == null ? "{}" : Store.GSON.toJson(reply));
        } catch (JsonApi.Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("Message", f.getMessage());
            StubServer.sendJson(exchange, f.status, error.toString());
        }
    }

    JsonElement route(String method, String[] p) throws IOException {
        // the path with its numbers as "#" (labels name their object with the rest of the path)
        String[] key = p.clone();
        for (int i = 1; i < key.length; i++) if (key[i].matches("\\d+")) key[i] = "#";
        String route = method + " " + (p[0].equals("labels") ? "labels/*" : String.join("/", key));
        switch (route) {
            case "POST user/fblogin": return fblogin();
            case "POST user/registration": return registration();
            case "GET user/#/profile": return profile(user(p[1]));
            case "PUT user/#/profile": return saveProfile(user(p[1]));
            case "GET user/#/profile/bikespionnotification": return new JsonPrimitive(user(p[1]).SpionNotifications);
            case "GET user/#/profile/favoritesnotification": return new JsonPrimitive(user(p[1]).FavoriteNotifications);
            case "POST user/#/profile/bikespionnotification": user(p[1]).SpionNotifications = flag("notifications"); return null;
            case "POST user/#/profile/favoritesnotification": user(p[1]).FavoriteNotifications = flag("notifications"); return null;
            case "POST user/#/profile/changepass": return changePassword(user(p[1]));
            case "POST user/#/profile/connectfacebook": store.facebook.put(text("data"), user(p[1]).Id); return null;
            case "DELETE user/#/profile/disconnectfacebook": { int id = user(p[1]).Id; store.facebook.values().removeIf(v -> v == id); return null; }
            case "PUT user/#/favorites": return addFavorite(user(p[1]));
            case "DELETE user/#/favorites": return removeFavorite(user(p[1]));
            case "GET bike/#": return bike(json.listing(JsonApi.number(p[1])));
            case "POST bike/#": return saveBike(JsonApi.number(p[1]));
            case "DELETE bike/#": store.bikes.remove(json.listing(JsonApi.number(p[1]))); return null;
            case "POST bike/#/image": return upload(json.listing(JsonApi.number(p[1])));
            case "POST bike/#/image_position": return moveImage(json.listing(JsonApi.number(p[1])));
            case "PUT bike/#/contact": return contact(json.listing(JsonApi.number(p[1])));
            case "PUT bike/#/mark_suspicious": return report(json.listing(JsonApi.number(p[1])));
            case "POST bikesearch/getsimilarbikes": return similarBikes();
            case "GET labels/*": return labels(String.join("/", Arrays.copyOfRange(p, 1, p.length)));
            case "GET motorcycle-brands": return brands();
            case "GET motorcycle-brands/#/models": return models(store.brand(JsonApi.number(p[1])));
            default:
                if (p.length == 3 && route.startsWith("GET motorcycle-brands/") && p[2].equals("models")) return models(brandNamed(p[1]));
                throw new JsonApi.Failure(404, "NotFound", "Unbekannter Pfad " + method + " " + String.join("/", p));
        }
    }

    // ---- request helpers ----

    JsonObject body() throws IOException {
        if (body == null) {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        return body;
    }

    String text(String key) throws IOException {
        JsonElement e = body().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    boolean flag(String key) throws IOException {
        JsonElement e = body().get(key);
        if (e == null || e.isJsonNull()) throw new JsonApi.Failure(400, "ArgumentException", key + " fehlt");
        return e.getAsBoolean();
    }

    int number(String key) throws IOException {
        JsonElement e = body().get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    Store.User user(String id) {
        Store.User u = store.user(JsonApi.number(id));
        if (u == null) throw new JsonApi.Failure(id.equals("0") ? 401 : 404, "NotFound", id.equals("0") ? "Nicht angemeldet" : "Unbekannter Benutzer " + id);
        return u;
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[A-Z0-9a-z._+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    static String lowerFirst(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** The DTO's fields under the old API's names (first letter in lower case). */
    static JsonObject lowerKeys(Object dto) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : Store.GSON.toJsonTree(dto).getAsJsonObject().entrySet()) {
            out.add(lowerFirst(e.getKey()), e.getValue());
        }
        return out;
    }

    /** "//host/path" as the old screens prefix it with "https:". */
    static String schemeless(String url) {
        return url == null ? null : url.replaceFirst("^https?:", "");
    }

    static JsonObject id(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    // ---- users ----

    JsonElement profile(Store.User u) {
        JsonObject o = lowerKeys(u.Profile);
        Store.Country c = u.Profile.AddressCountryId == null ? null : store.country(u.Profile.AddressCountryId);
        o.addProperty("addressCountryName", c == null ? null : c.Name);
        for (Store.Region r : store.regions) {
            if (u.Profile.AddressRegionId != null && r.Id == u.Profile.AddressRegionId) o.addProperty("addressRegionName", r.Name);
        }
        return o;
    }

    /** Sets the profile fields given; the e-mail must be valid and not another user's. */
    JsonElement saveProfile(Store.User u) throws IOException {
        String email = text("email");
        if (email != null) {
            Store.User other = store.userByEmail(email);
            if (!isEmail(email)) throw new JsonApi.Failure(400, "ArgumentException", "Ungültige E-Mail-Adresse");
            if (other != null && other != u) throw new JsonApi.Failure(400, "ArgumentException", "E-Mail-Adresse ist bereits vergeben");
            u.Profile.Email = email;
        }
        if (text("firstName") != null) u.Profile.FirstName = text("firstName");
        if (text("lastName") != null) u.Profile.LastName = text("lastName");
        if (text("phone") != null) u.Profile.Phone = text("phone");
        if (text("addressStreet") != null) u.Profile.AddressStreet = text("addressStreet");
        if (text("addressZip") != null) u.Profile.AddressZip = text("addressZip");
        if (text("addressCity") != null) u.Profile.AddressCity = text("addressCity");
        if (number("addressCountryId") > 0) u.Profile.AddressCountryId = number("addressCountryId");
        if (number("addressRegionId") > 0) u.Profile.AddressRegionId = number("addressRegionId");
        return null;
    }

    JsonElement registration() throws IOException {
        String email = text("email");
        if (!isEmail(email)) throw new JsonApi.Failure(400, "ArgumentException", "Ungültige E-Mail-Adresse");
        if (store.userByEmail(email) != null) throw new JsonApi.Failure(400, "ArgumentException", "E-Mail-Adresse ist bereits registriert");
        return id(newUser(email).Id);
    }

    /** A new account; without a password (a guest who sells, a first social sign-in) one is made, and mailed where there is an address. */
    Store.User newUser(String email) throws IOException {
        Store.User u = new Store.User();
        u.Id = store.newId();
        u.Password = text("password");
        u.Profile = new PelnoVelAPI.UserProfileData();
        u.Profile.Email = email;
        u.Profile.AddressCountryId = number("countryId") > 0 ? number("countryId") : null;
        u.SpionNotifications = true;
        u.FavoriteNotifications = true;
        u.Favorites = new ArrayList<>();
        u.LastVisited = new ArrayList<>();
        u.Spions = new ArrayList<>();
        u.RecentSearches = new ArrayList<>();
        if (u.Password == null || u.Password.isEmpty()) {
            u.Password = UUID.randomUUID().toString().substring(0, 8);
            if (email != null) store.mails.add(new String[] {email, "Dein Zugang", "Dein Konto ist angelegt. Passwort: " + u.Password});
        }
        store.users.add(u);
        return u;
    }

    /** The account the token is linked to; the first sign-in with a new token makes one and links it. */
    JsonElement fblogin() throws IOException {
        String token = text("data");
        if (store.user(store.facebook.get(token)) == null) store.facebook.put(token, newUser(null).Id);
        return id(store.facebook.get(token));
    }

    JsonElement changePassword(Store.User u) throws IOException {
        if (!u.Password.equals(text("oldPass"))) throw new JsonApi.Failure(400, "ArgumentException", "Das bisherige Passwort stimmt nicht");
        if (text("newPass") == null || text("newPass").isEmpty()) throw new JsonApi.Failure(400, "ArgumentException", "Das neue Passwort fehlt");
        u.Password = text("newPass");
        return null;
    }

    // ---- favourites (the same list the JSON API keeps) ----

    JsonElement addFavorite(Store.User u) throws IOException {
        Store.Listing l = json.listing(number("bikeId"));
        if (!u.Favorites.contains(l.Id)) u.Favorites.add(l.Id);
        return id(Store.favoriteId(u.Id, l.Id));
    }

    JsonElement removeFavorite(Store.User u) {
        String given = query.get("favoriteId");
        int favoriteId = given == null ? 0 : JsonApi.number(given);
        if (favoriteId / 100000 != u.Id || !u.Favorites.remove((Integer) (favoriteId % 100000))) {
            throw new JsonApi.Failure(404, "NotFound", "Kein Favorit " + given);
        }
        return null;
    }

    // ---- listings ----

    /** The listing as model.Bike reads it: the JSON API's bike under the old names, plus the names of its ids. */
    JsonObject oldBike(Store.Listing l) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : Store.GSON.toJsonTree(json.bikeData(l)).getAsJsonObject().entrySet()) {
            String name = e.getKey().equals("IsAllowedToBeUsedOnStreets") ? "isAllowdToBeUsedOnStreets" : lowerFirst(e.getKey());
            try {
                com.pelmeren.marketplace.model.Bike.class.getField(name);
                out.add(name, e.getValue());
            } catch (NoSuchFieldException ignored) {
                // not a field of the old bike
            }
        }
        JsonArray images = new JsonArray();
        for (String path : l.Bike.ImageUrls) images.add(schemeless(store.url(path)));
        out.add("imageUrls", images);
        Store.Model m = store.model(l.Bike.ModelId);
        out.addProperty("sellerId", l.SellerId);
        out.addProperty("brandName", store.brandName(l));
        out.addProperty("modelName", m.Name);
        out.addProperty("modelExtension", l.Title);
        out.addProperty("bikeType", m.BikeType);
        out.addProperty("vehicleType", store.bikeType(m.BikeType) == null ? null : store.bikeType(m.BikeType).VehicleType);
        out.addProperty("colorName", Store.name(store.colors, l.Bike.ColorId));
        out.addProperty("fuelTypeName", Store.name(store.fuelTypes, l.Bike.FuelTypeId));
        out.addProperty("driveTypeName", Store.name(store.driveTypes, l.Bike.DriveTypeId));
        out.addProperty("transmissionTypeName", Store.name(store.transmissionTypes, l.Bike.TransmissionTypeId));
        out.addProperty("numberOfCylinders", m.Cylinders);
        out.addProperty("stroke", m.Stroke);
        out.addProperty("weight", m.Weight);
        out.addProperty("torque", m.Torque);
        out.addProperty("seatHeight", m.SeatHeight);
        out.addProperty("isPremium", l.Premium);
        out.addProperty("testReportUrl", m.TestReportUrl);
        return out;
    }

    String bikeUrl(Store.Listing l) {
        return store.base + "gebrauchtes-motorrad-" + l.Id + "-"
                + (store.brandName(l) + "-" + store.modelName(l)).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    /** BikeResponse: the bike, its seller, and whether it is the query's user's favourite. */
    JsonElement bike(Store.Listing l) {
        l.Views++;
        Store.User u = query.containsKey("userId") ? store.user(JsonApi.number(query.get("userId"))) : null;
        boolean favorite = u != null && u.Favorites.contains(l.Id);
        JsonObject o = new JsonObject();
        o.add("bikeData", oldBike(l));
        o.add("sellerData", lowerKeys(json.seller(l)));
        o.addProperty("isFavorite", favorite);
        o.addProperty("favoriteId", favorite ? Store.favoriteId(u.Id, l.Id) : 0);
        o.addProperty("bikeUrl", bikeUrl(l));
        o.addProperty("testReportUrl", store.model(l.Bike.ModelId).TestReportUrl);
        return o;
    }

    /**
     * Saves {"bike": {...}} (model.Bike.saveParams) for its sellerId, a known user: bike 0 is a new
     * listing, another id updates that seller's listing with the fields given. A model is required.
     */
    JsonElement saveBike(int id) throws IOException {
        JsonObject given = body().has("bike") ? body().getAsJsonObject("bike") : new JsonObject();
        Store.User seller = store.user(given.has("sellerId") ? given.get("sellerId").getAsInt() : 0);
        if (seller == null) throw new JsonApi.Failure(400, "ArgumentException", "Das Inserat braucht einen bekannten Anbieter");
        Store.Listing l = id > 0 ? json.listing(id) : null;
        if (l != null && l.SellerId != seller.Id) throw new JsonApi.Failure(403, "Forbidden", "Inserat " + id + " gehört nicht zu diesem Anbieter");
        JsonObject merged = l == null ? new JsonObject() : Store.GSON.toJsonTree(l.Bike).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : given.entrySet()) {
            String name = e.getKey().equals("isAllowdToBeUsedOnStreets") ? "IsAllowedToBeUsedOnStreets"
                    : Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
            if (List.of("Id", "BrandId", "Currency", "ImageUrls").contains(name)) continue;
            Class<?> type;
            try {
                type = PelnoVelAPI.Bike.class.getField(name).getType();
            } catch (NoSuchFieldException ignored) {
                continue;
            }
            // the old client sends its unset ints as 0
            boolean unset = type == Integer.class && e.getValue().isJsonPrimitive() && e.getValue().getAsDouble() == 0;
            merged.add(name, unset ? JsonNull.INSTANCE : e.getValue());
        }
        PelnoVelAPI.Bike bike = Store.GSON.fromJson(merged, PelnoVelAPI.Bike.class);
        Store.Model model = store.model(bike.ModelId);
        if (model == null) throw new JsonApi.Failure(400, "ArgumentException", "Das Inserat braucht ein bekanntes Modell");
        bike.BrandId = model.BrandId;
        if (l == null) {
            l = new Store.Listing();
            l.Id = store.newId();
            l.SellerId = seller.Id;
            l.Created = System.currentTimeMillis();
            bike.ImageUrls = new ArrayList<>();
            store.bikes.add(l);
        }
        bike.Id = l.Id;
        l.Bike = bike;
        return oldBike(l);
    }

    /** Stores the first part of the multipart body as a new image of the listing. */
    JsonElement upload(Store.Listing l) throws IOException {
        store.addUpload(l, exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
        JsonObject reply = new JsonObject();
        reply.add("imageUrls", oldBike(l).get("imageUrls"));
        return reply;
    }

    /** Moves the image at oldPosition to newPosition (both from 1). */
    JsonElement moveImage(Store.Listing l) throws IOException {
        Store.moveImage(l, number("oldPosition"), number("newPosition"));
        return null;
    }

    /** A buyer's message, mailed to the seller; it needs a text and the sender's e-mail. */
    JsonElement contact(Store.Listing l) throws IOException {
        String text = text("MessageText");
        String email = text("Email");
        if (text == null || text.isEmpty()) throw new JsonApi.Failure(400, "ArgumentException", "Die Nachricht ist leer");
        if (!isEmail(email)) throw new JsonApi.Failure(400, "ArgumentException", "Ungültige E-Mail-Adresse");
        String from = String.join(" ", text("FirstName") == null ? "" : text("FirstName"), text("LastName") == null ? "" : text("LastName")).trim();
        store.mails.add(new String[] {json.seller(l).Email, "Anfrage zu " + store.brandName(l) + " " + store.modelName(l) + " (" + l.Id + ")",
                text + "\n\n" + (from.isEmpty() ? email : from + ", " + email) + (text("Phone") == null || text("Phone").isEmpty() ? "" : ", " + text("Phone"))});
        return null;
    }

    /** A report of a suspicious listing (no ground given: 0); its text goes to the operators. */
    JsonElement report(Store.Listing l) throws IOException {
        String text = text("MessageText");
        if (text == null || text.isEmpty()) throw new JsonApi.Failure(400, "ArgumentException", "Die Meldung ist leer");
        store.reports.add(new int[] {l.Id, 0, store.user(number("UserId")) == null ? 0 : number("UserId")});
        store.mails.add(new String[] {"meldungen@marketplace.example", "Meldung zu Inserat " + l.Id, text});
        return null;
    }

    // ---- search ----

    /** ResultsContainer of SimpleBikes: the JSON API's similar bikes, favourites of the body's userId. */
    JsonElement similarBikes() throws IOException {
        PelnoVelAPI.BikeSearchSimilarBikesGet r = new PelnoVelAPI.BikeSearchSimilarBikesGet();
        r.BikeId = number("bikeId");
        r.CountryId = number("countryId") > 0 ? number("countryId") : null;
        r.NumberOfResults = number("numberOfResults") > 0 ? number("numberOfResults") : null;
        PelnoVelAPI.BikeSearchResult result = ((PelnoVelAPI.BikeSearchSimilarBikesGetResponse) json.bikeSearchSimilarBikesGet(r)).Result;
        Store.User u = store.user(number("userId"));
        NumberFormat nf = NumberFormat.getInstance(Locale.GERMAN);
        JsonArray bikes = new JsonArray();
        for (PelnoVelAPI.BikeSearchResultEntry e : result.Bikes) {
            boolean favorite = u != null && u.Favorites.contains(e.BikeId);
            JsonObject b = new JsonObject();
            b.addProperty("bikeId", e.BikeId);
            b.addProperty("infoText1", e.BikeModel);
            b.addProperty("infoText2", (e.RegistrationYear == null ? "" : e.RegistrationYear + ", ") + nf.format(e.Mileage == null ? 0 : e.Mileage) + " km");
            b.addProperty("infoText3", e.Price == null ? "Preis auf Anfrage" : e.Currency + " " + nf.format(e.Price) + ",-");
            b.addProperty("isPremium", e.IsPremium);
            b.addProperty("isFavorite", favorite);
            b.addProperty("favoriteId", favorite ? Store.favoriteId(u.Id, e.BikeId) : 0);
            b.addProperty("imageUrl", schemeless(e.ImageUrl));
            bikes.add(b);
        }
        JsonObject o = new JsonObject();
        o.add("bikes", bikes);
        o.addProperty("totalCount", result.TotalCount);
        return o;
    }

    // ---- pickers: labels, brands, models ----

    static JsonObject label(int id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("value", String.valueOf(id));
        return o;
    }

    /** LabelsResponse {"labels": [{id, name, value}]} of the countries, a country's regions or a list of names. */
    JsonElement labels(String object) {
        JsonArray labels = new JsonArray();
        String[] p = object.split("/");
        if (object.equals("countries") || object.equals("supported-countries")) {
            for (Store.Country c : store.countries) labels.add(label(c.Id, c.Name));
        } else if (p.length == 3 && p[0].equals("countries") && p[2].equals("regions")) {
            for (Store.Region r : store.regions) if (r.CountryId == JsonApi.number(p[1])) labels.add(label(r.Id, r.Name));
        } else {
            Map<String, List<PelnoVelAPI.NameAndId>> lists = Map.of("colors", store.colors, "fuel-types", store.fuelTypes,
                    "drive-types", store.driveTypes, "engine-types", store.engineTypes, "transmission-types", store.transmissionTypes);
            if (!lists.containsKey(object)) throw new JsonApi.Failure(404, "NotFound", "Keine Auswahl " + object);
            for (PelnoVelAPI.NameAndId n : lists.get(object)) labels.add(label(n.Id, n.Name));
        }
        JsonObject o = new JsonObject();
        o.add("labels", labels);
        return o;
    }

    /** The brands, top brands first when asked. */
    JsonElement brands() {
        boolean topFirst = "true".equalsIgnoreCase(query.get("topBrandsFirst"));
        JsonArray list = new JsonArray();
        for (int pass = topFirst ? 0 : 1; pass < 2; pass++) {
            for (Store.Brand b : store.brands) {
                if (!topFirst || b.Top == (pass == 0)) list.add(label(b.Id, b.Name));
            }
        }
        return list;
    }

    Store.Brand brandNamed(String name) {
        for (Store.Brand b : store.brands) if (b.Name.equalsIgnoreCase(name)) return b;
        return null;
    }

    JsonElement models(Store.Brand brand) {
        if (brand == null) throw new JsonApi.Failure(404, "NotFound", "Unbekannte Marke");
        JsonArray list = new JsonArray();
        for (Store.Model m : store.models) if (m.BrandId == brand.Id) list.add(label(m.Id, m.Name));
        return list;
    }
}
