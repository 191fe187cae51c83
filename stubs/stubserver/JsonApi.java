// Stand-in for the app's JSON service API (api/Api.java, see StubServer). Each request DTO arrives at
// {API_URL}/json/reply/{RequestName} and is answered by the method of the same name (first letter in
// lower case), which computes the response DTO from the request and the Store. Also the photo upload
// POST {API_URL}/bike/{bikeId}/image and the upgrade pages the listing links to.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.api.PelnoVelAPI.*;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class JsonApi {

    static final String PREFIX = "/marketplace-app/v2/";

    /** An error reply: the status and the ResponseStatus body the client reads. */
    static class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final Store store;
    private final HttpExchange exchange;
    /** The user of the request's session cookie, or null. */
    private final Store.User user;

    JsonApi(Store store, HttpExchange exchange) {
        this.store = store;
        this.exchange = exchange;
        this.user = sessionUser(store, exchange);
    }

    /** The user whose session the "ss-id" cookie names, or null. */
    static Store.User sessionUser(Store store, HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("ss-id")) return store.user(store.sessions.get(pair[1]));
        }
        return null;
    }

    void handle() throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String[] parts = path.split("/");
        try {
            if (parts.length == 3 && parts[0].equals("json") && parts[1].equals("reply")) {
                StubServer.sendJson(exchange, 200, Store.GSON.toJson(call(parts[2])));
            } else if (parts.length == 3 && parts[0].equals("bike") && parts[2].equals("image")) {
                upload(number(parts[1]));
            } else if (parts.length == 3 && parts[0].equals("bike") && (parts[2].equals("premium") || parts[2].equals("print"))) {
                Store.Listing l = listing(number(parts[1]));
                String text = "<html><body><h1>" + (parts[2].equals("premium") ? "Premium-Inserat" : "Print-Anzeige")
                        + "</h1><p>Upgrade für Inserat " + l.Id + " (Platzhalterseite des Test-Servers)</p></body></html>";
                StubServer.send(exchange, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else {
                throw new Failure(404, "NotFound", "Unbekannter Pfad " + path);
            }
        } catch (Failure f) {
            JsonObject status = new JsonObject();
            status.addProperty("ErrorCode", f.code);
            status.addProperty("Message", f.getMessage());
            JsonObject body = new JsonObject();
            body.add("ResponseStatus", status);
            StubServer.sendJson(exchange, f.status, body.toString());
        }
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Failure(400, "ArgumentException", "Keine Zahl: " + text);
        }
    }

    /** Reads the request DTO named name (any verb) and runs its method. */
    Object call(String name) throws IOException {
        Class<?> type;
        Method method;
        try {
            type = Class.forName(PelnoVelAPI.class.getName() + "$" + name);
            method = JsonApi.class.getDeclaredMethod(Character.toLowerCase(name.charAt(0)) + name.substring(1), type);
        } catch (ReflectiveOperationException e) {
            throw new Failure(404, "NotFound", "Unbekannte Anfrage " + name);
        }
        try {
            return method.invoke(this, read(type));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The DTO from the JSON body (POST, PUT) or from the query string (GET, DELETE), as the client sends it. */
    Object read(Class<?> type) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("POST") || method.equals("PUT")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            return Store.GSON.fromJson(body.trim().isEmpty() ? "{}" : body, type);
        }
        JsonObject fields = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                String value = kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                Field field;
                try {
                    field = type.getField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                // lists and objects come as their JSON, plain values as text
                Class<?> t = field.getType();
                boolean plain = t == String.class || t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t.isEnum();
                fields.add(key, plain ? new com.google.gson.JsonPrimitive(value) : JsonParser.parseString(value));
            }
        }
        return Store.GSON.fromJson(fields, type);
    }

    // ---- helpers ----

    Store.User signedIn() {
        if (user == null) throw new Failure(401, "Unauthorized", "Nicht angemeldet");
        return user;
    }

    Store.Listing listing(Integer id) {
        Store.Listing l = store.listing(id);
        if (l == null) throw new Failure(404, "NotFound", "Kein Bike " + id);
        return l;
    }

    /** A listing of the signed-in user. */
    Store.Listing own(Integer id) {
        Store.User u = signedIn();
        Store.Listing l = listing(id);
        if (l.SellerId != u.Id) throw new Failure(403, "Forbidden", "Bike " + id + " gehört nicht dir");
        return l;
    }

    static ArrayList<String> list(String one) {
        return new ArrayList<>(Collections.singletonList(one));
    }

    static int country(Integer id) {
        return id == null || id <= 0 ? 1 : id;
    }

    static <T> List<T> first(List<T> list, Integer count) {
        return count == null || count <= 0 || count >= list.size() ? list : new ArrayList<>(list.subList(0, count));
    }

    String apiBase() {
        return store.base + PREFIX.substring(1);
    }

    // ---- DTOs built from the data ----

    BikeSearchResultEntry entry(Store.Listing l) {
        Bike b = l.Bike;
        Store.Model m = store.model(b.ModelId);
        BikeSearchResultEntry e = new BikeSearchResultEntry();
        e.BikeId = l.Id;
        e.BikeModel = store.brandName(l) + " " + store.modelName(l);
        e.BikeModelAddition = l.Title;
        e.CubicCapacity = b.CubicCapacity;
        e.Price = b.Price;
        e.Currency = store.currency(store.countryOf(l));
        e.DriveType = Store.name(store.driveTypes, b.DriveTypeId);
        if (m != null && m.Fazit != null) {
            e.FazitPositive = m.Fazit.PositiveItems.isEmpty() ? null : m.Fazit.PositiveItems.get(0);
            e.FazitNegative = m.Fazit.NegativeItems.isEmpty() ? null : m.Fazit.NegativeItems.get(0);
        }
        e.ImageUrl = b.ImageUrls == null || b.ImageUrls.isEmpty() ? null : store.url(b.ImageUrls.get(0));
        e.IsFavorite = user != null && user.Favorites.contains(l.Id);
        e.IsPremium = l.Premium;
        e.Location = (store.zipOf(l) == null ? "" : store.zipOf(l) + " ") + (store.cityOf(l) == null ? "" : store.cityOf(l));
        e.Mileage = b.Kilometers;
        e.PowerHP = b.PowerHp;
        e.RegistrationYear = b.FirstRegistrationYear == null ? null
                : b.FirstRegistrationMonth == null ? String.valueOf(b.FirstRegistrationYear)
                : String.format("%02d/%d", b.FirstRegistrationMonth, b.FirstRegistrationYear);
        e.UsedOrNew = Boolean.TRUE.equals(b.IsNewBike) ? "Neu" : "Gebraucht";
        return e;
    }

    ArrayList<BikeSearchResultEntry> entries(List<Store.Listing> listings) {
        ArrayList<BikeSearchResultEntry> list = new ArrayList<>();
        for (Store.Listing l : listings) list.add(entry(l));
        return list;
    }

    BikeSearchResult result(List<Store.Listing> shown, int total) {
        BikeSearchResult r = new BikeSearchResult();
        r.Bikes = entries(shown);
        r.TotalCount = total;
        return r;
    }

    /** The listing's bike as the app edits and shows it: absolute image URLs, currency, upgrade links. */
    Bike bikeData(Store.Listing l) {
        Bike b = Store.copy(l.Bike, Bike.class);
        b.Id = l.Id;
        b.ImageUrls = new ArrayList<>();
        if (l.Bike.ImageUrls != null) for (String path : l.Bike.ImageUrls) b.ImageUrls.add(store.url(path));
        b.Currency = store.currency(store.countryOf(l));
        if (b.PowerKW == null && b.PowerHp != null) b.PowerKW = (int) Math.round(b.PowerHp * 0.7355);
        b.PremiumActivationUrl = apiBase() + "bike/" + l.Id + "/premium";
        b.PrintActivationUrl = apiBase() + "bike/" + l.Id + "/print";
        return b;
    }

    User seller(Store.Listing l) {
        User s = new User();
        Store.Dealer d = store.dealer(l.SellerId);
        double[] at = store.pointOf(l);
        s.Id = l.SellerId;
        s.IsCompany = d != null;
        s.AddressZip = store.zipOf(l);
        s.AddressCity = store.cityOf(l);
        s.AddressCountry = store.country(store.countryOf(l)).Name;
        s.GeoLat = at == null ? null : at[0];
        s.GeoLon = at == null ? null : at[1];
        if (d != null) {
            s.UserName = d.Name;
            s.Email = d.Email;
            s.Phone = d.PhoneNumber;
            s.Homepage = d.Homepage;
            s.AddressStreet = d.Address;
        } else {
            Store.User u = store.user(l.SellerId);
            s.UserName = u.Profile.FirstName;
            s.FirstName = u.Profile.FirstName;
            s.LastName = u.Profile.LastName;
            s.Email = u.Profile.Email;
            s.Phone = u.Profile.Phone;
        }
        return s;
    }

    static BikeSearchTag tag(String name, BikeSearchParams params) {
        BikeSearchTag t = new BikeSearchTag();
        t.Name = name;
        t.SearchParams = Store.copy(params, BikeSearchParams.class);
        return t;
    }

    /** The home-screen tags of kind (null = any) that at least one of the listings matches. */
    ArrayList<BikeSearchTag> tagsFor(String kind, List<Store.Listing> listings) {
        ArrayList<BikeSearchTag> tags = new ArrayList<>();
        for (Store.Tag t : store.tags) {
            if (kind != null && !kind.equals(t.Kind)) continue;
            for (Store.Listing l : listings) {
                if (Search.matches(store, l, t.SearchParams, 0, null)) {
                    tags.add(tag(t.Name, t.SearchParams));
                    break;
                }
            }
        }
        return tags;
    }

    BikeSearch spionEntry(Store.Spion s) {
        List<Store.Listing> hits = Search.find(store, s.SearchParams, s.CountryId);
        BikeSearch b = new BikeSearch();
        b.Id = s.Id;
        b.InfoText1 = s.Name;
        b.InfoText2 = Search.describe(store, s.SearchParams, s.CountryId);
        b.Description = b.InfoText2;
        b.Imageurl = hits.isEmpty() || hits.get(0).Bike.ImageUrls.isEmpty() ? null : store.url(hits.get(0).Bike.ImageUrls.get(0));
        b.NumberOfSearchResults = hits.size();
        b.NumberOfNewResults = newHits(s).size();
        b.SearchParams = Store.copy(s.SearchParams, BikeSearchParams.class);
        return b;
    }

    List<Store.Listing> newHits(Store.Spion s) {
        List<Store.Listing> fresh = new ArrayList<>();
        for (Store.Listing l : Search.find(store, s.SearchParams, s.CountryId)) {
            if (!s.Seen.contains(l.Id)) fresh.add(l);
        }
        return fresh;
    }

    static HashSet<Integer> ids(List<Store.Listing> listings) {
        HashSet<Integer> ids = new HashSet<>();
        for (Store.Listing l : listings) ids.add(l.Id);
        return ids;
    }

    BikeSearch recentEntry(Store.Recent r) {
        BikeSearch b = new BikeSearch();
        b.Id = r.Id;
        b.InfoText1 = Search.describe(store, r.SearchParams, r.CountryId);
        b.InfoText2 = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(new Date(r.Time));
        b.Description = b.InfoText1;
        b.NumberOfSearchResults = Search.find(store, r.SearchParams, r.CountryId).size();
        b.SearchParams = Store.copy(r.SearchParams, BikeSearchParams.class);
        return b;
    }

    BikeCollectionListEntry collectionEntry(Store.Collection c) {
        BikeCollectionListEntry e = new BikeCollectionListEntry();
        Store.Editor editor = store.editor(c.EditorId);
        e.Id = c.Id;
        e.EditorId = c.EditorId;
        e.Title = c.Title;
        e.SubTitle = c.SubTitle;
        e.Description = c.Description;
        e.TitleImage = store.url(c.TitleImage);
        e.EditorName = editor == null ? null : editor.EditorName;
        e.EditorImage = editor == null ? null : store.url(editor.EditorImage);
        e.ExternalLink = c.ExternalLink;
        e.VideoLink = c.VideoLink;
        e.TPSFrontendUrl = store.base + "kollektion/" + c.Id;
        if (c.SearchParameter != null) {
            e.SearchParameter = Store.copy(c.SearchParameter, BikeSearchParams.class);
        } else {
            // a list of bikes is searched as the collection's editor recommendation
            e.SearchParameter = new BikeSearchParams();
            e.SearchParameter.EditorRecommendations = list(c.Title);
        }
        return e;
    }

    ArrayList<NameAndId> names(List<NameAndId> list) {
        return new ArrayList<>(list);
    }

    static NameAndId nameAndId(int id, String name) {
        NameAndId n = new NameAndId();
        n.Id = id;
        n.Name = name;
        return n;
    }

    List<Store.Listing> inCountry(int country) {
        List<Store.Listing> list = new ArrayList<>();
        for (Store.Listing l : store.bikes) if (store.countryOf(l) == country) list.add(l);
        return list;
    }

    // ---- the requests (one method each, named as the request) ----

    Object adGetForHomeScreen(AdGetForHomeScreen r) {
        AdGetForHomeScreenResponse res = new AdGetForHomeScreenResponse();
        res.AdImageUrl = store.url(store.ad.AdImageUrl);
        res.AdTargetUrl = store.ad.AdTargetUrl;
        return res;
    }

    /** Without a provider it answers the session's user; "facebook" takes a token linked to an account. */
    Object authenticate(Authenticate r) {
        AuthenticateResponse res = new AuthenticateResponse();
        if (r.provider == null) {
            res.UserId = String.valueOf(signedIn().Id);
            return res;
        }
        Store.User u;
        if ("facebook".equals(r.provider)) {
            u = store.user(store.facebook.get(r.AccessToken));
            if (u == null) throw new Failure(401, "Unauthorized", "Kein Konto mit diesem Facebook-Zugang");
        } else if ("credentials".equals(r.provider)) {
            u = r.UserName == null ? null : store.userByEmail(r.UserName.trim());
            if (u == null || !u.Password.equals(r.Password)) throw new Failure(401, "Unauthorized", "Benutzername oder Passwort ungültig");
        } else {
            throw new Failure(400, "NotSupported", "Keine Anmeldung über " + r.provider);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(session, u.Id);
        exchange.getResponseHeaders().add("Set-Cookie", "ss-id=" + session + "; Path=/; HttpOnly");
        res.UserId = String.valueOf(u.Id);
        return res;
    }

    /** Plausible when within 40 % to 250 % of the model's average price (of its bike type when the model has no bikes). */
    Object bikeCheckIsPriceValid(BikeCheckIsPriceValid r) {
        Store.Model model = store.model(r.ModellId);
        double sum = 0;
        int n = 0;
        for (int pass = 0; pass < 2 && n == 0 && model != null; pass++) {
            for (Store.Listing l : store.bikes) {
                Store.Model m = store.model(l.Bike.ModelId);
                boolean same = pass == 0 ? m.Id == model.Id : m.BikeType.equals(model.BikeType);
                if (same && l.Bike.Price != null) {
                    sum += l.Bike.Price;
                    n++;
                }
            }
        }
        BikeCheckIsPriceValidResponse res = new BikeCheckIsPriceValidResponse();
        if (r.Price == null || r.Price <= 0) {
            res.IsPriceValid = false;
        } else if (n == 0) {
            res.IsPriceValid = true;
        } else {
            double average = sum / n;
            res.IsPriceValid = r.Price <= average * 2.5 && (Boolean.TRUE.equals(r.IsDamaged) || r.Price >= average * 0.4);
        }
        return res;
    }

    Object bikeDelete(BikeDelete r) {
        store.bikes.remove(own(r.BikeId));
        return new BikeDeleteResponse();
    }

    Object bikeDetailsGet(BikeDetailsGet r) {
        Store.Listing l = listing(r.BikeId);
        l.Views++;
        Store.Model m = store.model(l.Bike.ModelId);
        BikeDetail d = new BikeDetail();
        d.BikeData = bikeData(l);
        // the listing's page on the web site, a link the app's deep-link filter opens
        d.BikeUrl = "https://www.motomarket.example/gebrauchtes-motorrad-" + l.Id + "-"
                + (store.brandName(l) + "-" + store.modelName(l)).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        d.IsFavorite = user != null && user.Favorites.contains(l.Id);
        d.FavoriteId = d.IsFavorite ? Store.favoriteId(user.Id, l.Id) : null;
        if (m.Fazit != null) {
            d.Fazit = Store.copy(m.Fazit, ModelFazitEntry.class);
            d.Fazit.AuthorImage = store.url(m.Fazit.AuthorImage);
        }
        d.TestReportUrl = m.TestReportUrl;
        d.ProductAds = new ArrayList<>();
        for (ProductAd ad : store.productAds) {
            ProductAd copy = Store.copy(ad, ProductAd.class);
            copy.Image = store.url(ad.Image);
            d.ProductAds.add(copy);
        }
        d.SellerData = seller(l);
        d.Tags = new ArrayList<>();
        BikeSearchParams model = new BikeSearchParams();
        model.Brands = list(store.brandName(l));
        model.Models = list(m.Name);
        d.Tags.add(tag(store.brandName(l) + " " + m.Name, model));
        BikeSearchParams type = new BikeSearchParams();
        type.BikeTypes = list(m.BikeType);
        d.Tags.add(tag(m.BikeType, type));
        d.Tags.addAll(tagsFor(null, Collections.singletonList(l)));
        BikeGetDetailsResponse res = new BikeGetDetailsResponse();
        res.Entry = d;
        return res;
    }

    Object bikeImageDelete(BikeImageDelete r) {
        Store.Listing l = own(r.BikeId);
        int index = r.Position == null ? -1 : r.Position - 1;
        if (index < 0 || index >= l.Bike.ImageUrls.size()) throw new Failure(400, "ArgumentException", "Kein Bild an Position " + r.Position);
        l.Bike.ImageUrls.remove(index);
        return new BikeImageDeleteResponse();
    }

    Object bikeImageModifyPosition(BikeImageModifyPosition r) {
        Store.moveImage(own(r.BikeId), r.OldPosition, r.NewPosition);
        return new BikeImageModifyPositionResponse();
    }

    /** BikeId 0 (or none) inserts a listing of the signed-in user; otherwise updates that listing but its images. A model is required. */
    Object bikeInsertOrUpdateData(BikeInsertOrUpdateData r) {
        Store.User u = signedIn();
        Bike bike = r.bike == null ? new Bike() : r.bike;
        Store.Model model = store.model(bike.ModelId);
        if (model == null) throw new Failure(400, "ArgumentException", "Das Inserat braucht ein bekanntes Modell");
        bike.BrandId = model.BrandId;
        int id = r.BikeId != null && r.BikeId > 0 ? r.BikeId : bike.Id != null ? bike.Id : 0;
        Store.Listing l;
        if (id > 0) {
            l = own(id);
            ArrayList<String> images = l.Bike.ImageUrls;
            l.Bike = Store.copy(bike, Bike.class);
            l.Bike.ImageUrls = images;
        } else {
            l = new Store.Listing();
            l.Id = store.newId();
            l.SellerId = u.Id;
            l.Created = System.currentTimeMillis();
            l.Bike = Store.copy(bike, Bike.class);
            l.Bike.ImageUrls = new ArrayList<>();
            store.bikes.add(l);
        }
        l.Bike.Id = l.Id;
        BikeInsertOrUpdateDataResponse res = new BikeInsertOrUpdateDataResponse();
        res.bike = bikeData(l);
        return res;
    }

    Object bikeMarkBikeSuspicious(BikeMarkBikeSuspicious r) {
        Store.Listing l = listing(r.BikeId);
        if (Store.name(store.groundsForObjection, r.GroundsForObjectionId) == null) {
            throw new Failure(400, "ArgumentException", "Unbekannter Meldegrund " + r.GroundsForObjectionId);
        }
        store.reports.add(new int[] {l.Id, r.GroundsForObjectionId, user == null ? 0 : user.Id});
        return new BikeMarkSuspiciousResponse();
    }

    /** Listings of the country that are new or online for a week at most, newest first. */
    Object bikeSearchBrandNewBikesGet(BikeSearchBrandNewBikesGet r) {
        List<Store.Listing> list = new ArrayList<>();
        for (Store.Listing l : inCountry(country(r.CountryId))) {
            if (Boolean.TRUE.equals(l.Bike.IsNewBike) || Search.daysOnline(l) <= 7) list.add(l);
        }
        list.sort(Comparator.comparingLong(l -> -l.Created));
        BikeSearchBrandNewBikesGetResponse res = new BikeSearchBrandNewBikesGetResponse();
        res.Result = result(list, list.size());
        return res;
    }

    /** The most viewed listings of the country. */
    Object bikeSearchCuriousBikesGet(BikeSearchCuriousBikesGet r) {
        List<Store.Listing> list = inCountry(country(r.CountryId));
        list.sort(Comparator.comparingInt(l -> -l.Views));
        BikeSearchCuriousBikesGetResponse res = new BikeSearchCuriousBikesGetResponse();
        res.Result = result(first(list, r.Count == null ? 10 : r.Count), list.size());
        return res;
    }

    Object bikeSearchGetBiketypeImages(BikeSearchGetBiketypeImages r) {
        BikeSearchGetBiketypeImagesResponse res = new BikeSearchGetBiketypeImagesResponse();
        res.BiketypeImages = new ArrayList<>();
        for (Store.BikeType t : store.bikeTypes) {
            BiketypeImage image = new BiketypeImage();
            image.BiketypeName = t.Name;
            image.ImageUrl = store.url(t.Image);
            res.BiketypeImages.add(image);
        }
        return res;
    }

    Object bikeSearchSaveSearchIntoBikeSpion(BikeSearchSaveSearchIntoBikeSpion r) {
        Store.Spion s = new Store.Spion();
        s.Id = store.newId();
        s.CountryId = country(r.CountryId);
        s.SearchParams = r.SearchParams == null ? new BikeSearchParams() : Store.copy(r.SearchParams, BikeSearchParams.class);
        s.SearchParams.PageNum = null;
        s.SearchParams.PageSize = null;
        s.Name = Search.isSet(r.Name) ? r.Name : Search.describe(store, s.SearchParams, s.CountryId);
        s.Seen = ids(Search.find(store, s.SearchParams, s.CountryId));
        signedIn().Spions.add(s);
        return new BikeSearchSaveSearchIntoBikeSpionResponse();
    }

    Object bikeSearchSearchMaskGet(BikeSearchSearchMaskGet r) {
        BikeSearchSearchMaskGetResponse res = new BikeSearchSearchMaskGetResponse();
        res.SearchMask = Search.mask(store, r.SearchParams, country(r.CountryId), false);
        return res;
    }

    /** One page of the hits; a signed-in user's first page is recorded as a recent search. */
    Object bikeSearchSearchResultGet(BikeSearchSearchResultGet r) {
        BikeSearchParams p = r.SearchParams == null ? new BikeSearchParams() : r.SearchParams;
        int country = country(r.CountryId);
        List<Store.Listing> hits = Search.find(store, p, country);
        BikeSearchSearchResultGetResponse res = new BikeSearchSearchResultGetResponse();
        res.Result = result(Search.page(hits, p), hits.size());
        res.Result.Tags = tagsFor(null, hits);
        if (p.Models == null || p.Models.isEmpty()) {
            // the models among the hits, each as a tag that narrows the search to it
            res.Result.AvailableModels = new ArrayList<>();
            HashSet<Integer> models = new HashSet<>();
            for (Store.Listing l : hits) {
                if (!models.add(l.Bike.ModelId)) continue;
                BikeSearchParams withModel = Store.copy(p, BikeSearchParams.class);
                withModel.Brands = list(store.brandName(l));
                withModel.Models = list(store.modelName(l));
                withModel.PageNum = null;
                res.Result.AvailableModels.add(tag(store.modelName(l), withModel));
            }
        }
        if (user != null && (p.PageNum == null || p.PageNum <= 1) && Search.hasCriteria(p)) {
            Store.Recent recent = new Store.Recent();
            recent.CountryId = country;
            recent.Time = System.currentTimeMillis();
            recent.SearchParams = Store.copy(p, BikeSearchParams.class);
            recent.SearchParams.PageNum = null;
            recent.SearchParams.PageSize = null;
            String key = Store.GSON.toJson(recent.SearchParams);
            user.RecentSearches.removeIf(old -> old.CountryId == country && Store.GSON.toJson(old.SearchParams).equals(key));
            recent.Id = store.newId();
            user.RecentSearches.add(0, recent);
            while (user.RecentSearches.size() > 20) user.RecentSearches.remove(20);
        }
        return res;
    }

    /** Listings of the same bike type or brand, priced within half to one and a half times, nearest price first. */
    Object bikeSearchSimilarBikesGet(BikeSearchSimilarBikesGet r) {
        BikeSearchSimilarBikesGetResponse res = new BikeSearchSimilarBikesGetResponse();
        Store.Listing bike = store.listing(r.BikeId);
        List<Store.Listing> list = new ArrayList<>();
        if (bike != null) {
            Store.Model model = store.model(bike.Bike.ModelId);
            double price = bike.Bike.Price == null ? 0 : bike.Bike.Price;
            for (Store.Listing l : inCountry(r.CountryId == null ? store.countryOf(bike) : country(r.CountryId))) {
                Store.Model m = store.model(l.Bike.ModelId);
                boolean alike = m.BikeType.equals(model.BikeType) || m.BrandId == model.BrandId;
                double p = l.Bike.Price == null ? 0 : l.Bike.Price;
                if (l != bike && alike && p >= price * 0.5 && p <= price * 1.5) list.add(l);
            }
            list.sort(Comparator.comparingDouble(l -> Math.abs((l.Bike.Price == null ? 0 : l.Bike.Price) - price)));
        }
        res.Result = result(first(list, r.NumberOfResults == null ? 10 : r.NumberOfResults), list.size());
        return res;
    }

    /** Other models of the same bike types that have bikes in the country. */
    Object bikeSearchSimilarModelListGet(BikeSearchSimilarModelListGet r) {
        BikeSearchSimilarModelListGetResponse res = new BikeSearchSimilarModelListGetResponse();
        res.SimilarModels = Search.similarModels(store, r.ModelList == null ? new ArrayList<>() : r.ModelList, country(r.CountryId));
        return res;
    }

    Object bikeSpyEditMaskGet(BikeSpyEditMaskGet r) {
        BikeSpyEditMaskGetResponse res = new BikeSpyEditMaskGetResponse();
        res.SearchMask = Search.mask(store, r.SearchParams, country(r.CountryId), true);
        return res;
    }

    Object bikeSpyEditMaskModelListGet(BikeSpyEditMaskModelListGet r) {
        BikeSpyEditMaskModelListGetResponse res = new BikeSpyEditMaskModelListGetResponse();
        res.ModelFilter = Search.modelFilter(store, r.BrandNames, country(r.CountryId));
        return res;
    }

    Object collectionListGet(CollectionListGet r) {
        CollectionListGetResponse res = new CollectionListGetResponse();
        res.Results = new ArrayList<>();
        for (Store.Collection c : store.collections) {
            if (r.EditorId == null || r.EditorId == c.EditorId) res.Results.add(collectionEntry(c));
        }
        res.Results = new ArrayList<>(first(res.Results, r.Count));
        return res;
    }

    Object dealerListGet(DealerListGet r) {
        DealerListGetResponse res = new DealerListGetResponse();
        res.Dealers = new ArrayList<>();
        int country = country(r.CountryId);
        for (Store.Dealer d : store.dealers) {
            if (d.CountryId != country) continue;
            DealerListEntry e = Store.copy(d, DealerListEntry.class);
            e.DealerImage = store.url(d.DealerImage);
            e.NumberOfMotorcycles = 0;
            for (Store.Listing l : store.bikes) if (l.SellerId == d.MemberId) e.NumberOfMotorcycles++;
            res.Dealers.add(e);
        }
        res.Dealers.sort(Comparator.comparing(e -> e.Name));
        return res;
    }

    Object editorListGet(EditorListGet r) {
        EditorListGetResponse res = new EditorListGetResponse();
        res.Editors = new ArrayList<>();
        for (Store.Editor e : store.editors) {
            EditorListEntry entry = new EditorListEntry();
            entry.EditorId = e.EditorId;
            entry.EditorName = e.EditorName;
            entry.EditorImage = store.url(e.EditorImage);
            entry.CollectionCount = 0;
            for (Store.Collection c : store.collections) if (c.EditorId == e.EditorId) entry.CollectionCount++;
            res.Editors.add(entry);
        }
        return res;
    }

    Object referenceDataColorsGet(ReferenceDataColorsGet r) {
        ReferenceDataColorsGetResponse res = new ReferenceDataColorsGetResponse();
        res.Colors = names(store.colors);
        return res;
    }

    Object referenceDataCountriesGet(ReferenceDataCountriesGet r) {
        ReferenceDataCountriesGetResponse res = new ReferenceDataCountriesGetResponse();
        res.Countries = new ArrayList<>();
        for (Store.Country c : store.countries) res.Countries.add(nameAndId(c.Id, c.Name));
        return res;
    }

    Object referenceDataDriveTypesGet(ReferenceDataDriveTypesGet r) {
        ReferenceDataDriveTypesGetResponse res = new ReferenceDataDriveTypesGetResponse();
        res.DriveTypes = names(store.driveTypes);
        return res;
    }

    Object referenceDataEngineTypesGet(ReferenceDataEngineTypesGet r) {
        ReferenceDataEngineTypesGetResponse res = new ReferenceDataEngineTypesGetResponse();
        res.EngineTypes = names(store.engineTypes);
        return res;
    }

    Object referenceDataFuelTypesGet(ReferenceDataFuelTypesGet r) {
        ReferenceDataFuelTypesGetResponse res = new ReferenceDataFuelTypesGetResponse();
        res.FuelTypes = names(store.fuelTypes);
        return res;
    }

    Object referenceDataGroundsForObjectionGet(ReferenceDataGroundsForObjectionGet r) {
        ReferenceDataGroundsForObjectionGetResponse res = new ReferenceDataGroundsForObjectionGetResponse();
        res.GroundsForObjection = names(store.groundsForObjection);
        return res;
    }

    /** Brands by name; with TopBrandsFirst the top brands come first. */
    Object referenceDataMotorcycleBrandsGet(ReferenceDataMotorcycleBrandsGet r) {
        List<Store.Brand> brands = new ArrayList<>(store.brands);
        Comparator<Store.Brand> order = Comparator.comparing(b -> b.Name);
        if (Boolean.TRUE.equals(r.TopBrandsFirst)) order = Comparator.comparing((Store.Brand b) -> !b.Top).thenComparing(b -> b.Name);
        brands.sort(order);
        ReferenceDataMotorcycleBrandsGetResponse res = new ReferenceDataMotorcycleBrandsGetResponse();
        res.Brands = new ArrayList<>();
        for (Store.Brand b : brands) {
            NameAndIdAndImage n = new NameAndIdAndImage();
            n.Id = b.Id;
            n.Name = b.Name;
            res.Brands.add(n);
        }
        return res;
    }

    /** Every model that has bikes in the country, with their number, most first. */
    Object referenceDataMotorcycleModelsForAutosuggestGet(ReferenceDataMotorcycleModelsForAutosuggestGet r) {
        ReferenceDataMotorcycleModelsForAutosuggestGetResponse res = new ReferenceDataMotorcycleModelsForAutosuggestGetResponse();
        res.Models = new ArrayList<>();
        List<Store.Listing> here = inCountry(country(r.CountryId));
        for (Store.Model m : store.models) {
            int count = 0;
            for (Store.Listing l : here) if (l.Bike.ModelId == m.Id) count++;
            if (count == 0) continue;
            BrandAndModelAndCount bm = new BrandAndModelAndCount();
            bm.Brand = store.brand(m.BrandId).Name;
            bm.Model = m.Name;
            bm.NormalizedModel = (bm.Brand + " " + m.Name).toLowerCase(Locale.ROOT);
            bm.Count = count;
            res.Models.add(bm);
        }
        res.Models.sort(Comparator.comparingInt((BrandAndModelAndCount bm) -> -bm.Count).thenComparing(bm -> bm.NormalizedModel));
        return res;
    }

    Object referenceDataMotorcycleModelsGet(ReferenceDataMotorcycleModelsGet r) {
        ReferenceDataMotorcycleModelsGetResponse res = new ReferenceDataMotorcycleModelsGetResponse();
        res.Models = new ArrayList<>();
        for (Store.Model m : store.models) {
            if (r.BrandId == null || m.BrandId == r.BrandId) res.Models.add(nameAndId(m.Id, m.Name));
        }
        res.Models.sort(Comparator.comparing(n -> n.Name));
        return res;
    }

    Object referenceDataRegionsForCountryGet(ReferenceDataRegionsForCountryGet r) {
        ReferenceDataRegionsForCountryGetResponse res = new ReferenceDataRegionsForCountryGetResponse();
        res.Regions = new ArrayList<>();
        for (Store.Region region : store.regions) {
            if (region.CountryId == country(r.CountryId)) res.Regions.add(nameAndId(region.Id, region.Name));
        }
        return res;
    }

    Object referenceDataTechnicalDataForModelGet(ReferenceDataTechnicalDataForModelGet r) {
        Store.Model m = store.model(r.ModelId);
        if (m == null) throw new Failure(404, "NotFound", "Keine technischen Daten für Modell " + r.ModelId);
        ReferenceDataTechnicalDataForModelGetResponse res = new ReferenceDataTechnicalDataForModelGetResponse();
        res.Data = m.Tech;
        return res;
    }

    Object referenceDataTransmissionTypesGet(ReferenceDataTransmissionTypesGet r) {
        ReferenceDataTransmissionTypesGetResponse res = new ReferenceDataTransmissionTypesGetResponse();
        res.TransmissionTypes = names(store.transmissionTypes);
        return res;
    }

    Object referenceDataZipCodesForCountryGet(ReferenceDataZipCodesForCountryGet r) {
        ReferenceDataZipCodesForCountryGetResponse res = new ReferenceDataZipCodesForCountryGetResponse();
        res.ZipCodes = new ArrayList<>();
        for (Store.Zip z : store.zipCodes) {
            if (z.CountryId == country(r.CountryId)) res.ZipCodes.add(Store.copy(z, ZipCode.class));
        }
        return res;
    }

    /** The tags that have bikes in the country. */
    Object tagsHomescreenGet(TagsHomescreenGet r) {
        List<Store.Listing> here = inCountry(country(r.CountryId));
        TagsHomescreenGetResponse res = new TagsHomescreenGetResponse();
        res.Trend = tagsFor("Trend", here);
        res.BrandNew = tagsFor("BrandNew", here);
        return res;
    }

    /** The signed-in user's favourite listings that still exist, the latest first. */
    List<Store.Listing> favorites(Store.User u) {
        List<Store.Listing> list = new ArrayList<>();
        for (int i = u.Favorites.size() - 1; i >= 0; i--) {
            Store.Listing l = store.listing(u.Favorites.get(i));
            if (l != null) list.add(l);
        }
        return list;
    }

    Object userBikeFavoritesCountGet(UserBikeFavoritesCountGet r) {
        UserBikeFavoritesCountGetResponse res = new UserBikeFavoritesCountGetResponse();
        res.Count = favorites(signedIn()).size();
        return res;
    }

    Object userBikeFavoritesEntryAdd(UserBikeFavoritesEntryAdd r) {
        Store.User u = signedIn();
        Store.Listing l = listing(r.BikeId);
        if (!u.Favorites.contains(l.Id)) u.Favorites.add(l.Id);
        UserBikeFavoritesEntryAddResponse res = new UserBikeFavoritesEntryAddResponse();
        res.Id = Store.favoriteId(u.Id, l.Id);
        return res;
    }

    Object userBikeFavoritesEntryDelete(UserBikeFavoritesEntryDelete r) {
        Store.User u = signedIn();
        Integer bikeId = r.FavoriteId == null ? null : r.FavoriteId % 100000;
        if (r.FavoriteId == null || r.FavoriteId / 100000 != u.Id || !u.Favorites.remove(bikeId)) {
            throw new Failure(404, "NotFound", "Kein Favorit " + r.FavoriteId);
        }
        return new UserBikeFavoritesEntryDeleteResponse();
    }

    Object userBikeFavoritesEntryGetAll(UserBikeFavoritesEntryGetAll r) {
        Store.User u = signedIn();
        UserBikesFavoritesEntryGetAllResponse res = new UserBikesFavoritesEntryGetAllResponse();
        res.FavoriteBikes = new ArrayList<>();
        for (Store.Listing l : first(favorites(u), r.Count)) {
            FavoriteBike f = new FavoriteBike();
            f.FavoriteId = Store.favoriteId(u.Id, l.Id);
            f.BikeData = entry(l);
            res.FavoriteBikes.add(f);
        }
        return res;
    }

    Object userBikeFavoritesNotificationStatusGet(UserBikeFavoritesNotificationStatusGet r) {
        UserBikeFavoritesNotificationStatusGetResponse res = new UserBikeFavoritesNotificationStatusGetResponse();
        res.UserGetsFavoriteNotificationPerApp = signedIn().FavoriteNotifications;
        return res;
    }

    Store.Spion spion(Store.User u, Integer id) {
        for (Store.Spion s : u.Spions) if (id != null && s.Id == id) return s;
        throw new Failure(404, "NotFound", "Kein Bikespion " + id);
    }

    Object userBikeSpionEntryDelete(UserBikeSpionEntryDelete r) {
        Store.User u = signedIn();
        u.Spions.remove(spion(u, r.SearchId));
        return new UserBikeSpionEntryDeleteResponse();
    }

    /** A saved search by its id, as a shared link opens it (no sign-in needed). */
    Object userBikeSpionEntryGet(UserBikeSpionEntryGet r) {
        for (Store.User u : store.users) {
            for (Store.Spion s : u.Spions) {
                if (r.SearchId != null && s.Id == r.SearchId) {
                    UserBikeSpionEntryGetResponse res = new UserBikeSpionEntryGetResponse();
                    res.Entry = spionEntry(s);
                    return res;
                }
            }
        }
        throw new Failure(404, "NotFound", "Kein Bikespion " + r.SearchId);
    }

    /** The user's saved searches with their counts; their hits count as seen afterwards. */
    Object userBikeSpionEntryGetAll(UserBikeSpionEntryGetAll r) {
        Store.User u = signedIn();
        UserBikeSpionEntryGetAllResponse res = new UserBikeSpionEntryGetAllResponse();
        res.Entries = new ArrayList<>();
        for (Store.Spion s : first(u.Spions, r.Count)) {
            res.Entries.add(spionEntry(s));
            s.Seen.addAll(ids(Search.find(store, s.SearchParams, s.CountryId)));
        }
        return res;
    }

    /** The saved searches, the bikes new to any of them (newest first) and how many those are. */
    Object userBikeSpionEntryGetAllForHomeScreen(UserBikeSpionEntryGetAllForHomeScreen r) {
        Store.User u = signedIn();
        UserBikeSpionEntryGetAllForHomeScreenResponse res = new UserBikeSpionEntryGetAllForHomeScreenResponse();
        res.BikeSpyList = new ArrayList<>();
        LinkedHashSet<Store.Listing> fresh = new LinkedHashSet<>();
        for (Store.Spion s : u.Spions) {
            res.BikeSpyList.add(spionEntry(s));
            fresh.addAll(newHits(s));
        }
        List<Store.Listing> list = new ArrayList<>(fresh);
        list.sort(Comparator.comparingLong(l -> -l.Created));
        res.SearchResultEntries = entries(first(list, 20));
        res.NumberOfNewResults = list.size();
        return res;
    }

    Object userBikeSpionEntryUpdate(UserBikeSpionEntryUpdate r) {
        Store.Spion s = spion(signedIn(), r.BikeSpionId);
        if (Search.isSet(r.Name)) s.Name = r.Name;
        if (r.SearchParams != null) {
            s.SearchParams = Store.copy(r.SearchParams, BikeSearchParams.class);
            s.SearchParams.PageNum = null;
            s.SearchParams.PageSize = null;
        }
        return new UserBikeSpionEntryUpdateResponse();
    }

    Object userBikeSpionNotificationStatusGet(UserBikeSpionNotificationStatusGet r) {
        UserBikeSpionNotificationStatusGetResponse res = new UserBikeSpionNotificationStatusGetResponse();
        res.UserGetsBikeSpionNotificationPerApp = signedIn().SpionNotifications;
        return res;
    }

    /** Removes the user, the user's sessions and listings. */
    Object userDeleteAccount(UserDeleteAccount r) {
        Store.User u = signedIn();
        store.users.remove(u);
        store.sessions.values().removeIf(id -> id == u.Id);
        store.bikes.removeIf(l -> l.SellerId == u.Id);
        return new UserDeleteAccountResponse();
    }

    Object userInsertedBikesGet(UserInsertedBikesGet r) {
        Store.User u = signedIn();
        List<Store.Listing> own = new ArrayList<>();
        for (Store.Listing l : store.bikes) if (l.SellerId == u.Id) own.add(l);
        own.sort(Comparator.comparingLong(l -> -l.Created));
        UserInsertedBikesGetResponse res = new UserInsertedBikesGetResponse();
        res.Bikes = new ArrayList<>();
        for (Store.Listing l : first(own, r.Count)) {
            BikeSearchResultEntry e = entry(l);
            MyBike b = Store.copy(e, MyBike.class);
            b.PowerKW = bikeData(l).PowerKW;
            b.Views = l.Views;
            b.FavouriteCount = 0;
            for (Store.User other : store.users) if (other.Favorites.contains(l.Id)) b.FavouriteCount++;
            // share of the listing's details that are filled in
            Bike k = l.Bike;
            Object[] details = {k.Price, k.Kilometers, k.FirstRegistrationYear, k.PowerHp, k.CubicCapacity, k.ColorId,
                    k.FuelTypeId, k.DriveTypeId, k.TransmissionTypeId, Search.isSet(k.Description) ? k.Description : null,
                    k.ImageUrls.isEmpty() ? null : k.ImageUrls, k.ImageUrls.size() < 3 ? null : k.ImageUrls};
            int filled = 0;
            for (Object o : details) if (o != null) filled++;
            b.DataQuality = filled * 100 / details.length;
            res.Bikes.add(b);
        }
        return res;
    }

    Object userLastVisitedBikesAdd(UserLastVisitedBikesAdd r) {
        Store.User u = signedIn();
        Store.Listing l = listing(r.BikeId);
        u.LastVisited.remove((Integer) l.Id);
        u.LastVisited.add(0, l.Id);
        while (u.LastVisited.size() > 50) u.LastVisited.remove(50);
        return new UserLastVisitedBikesAddResponse();
    }

    Object userLastVisitedBikesGet(UserLastVisitedBikesGet r) {
        List<Store.Listing> list = new ArrayList<>();
        for (Integer id : signedIn().LastVisited) {
            Store.Listing l = store.listing(id);
            if (l != null) list.add(l);
        }
        UserLastVisitedBikesGetResponse res = new UserLastVisitedBikesGetResponse();
        res.Result = result(first(list, r.Count), list.size());
        return res;
    }

    Object userProfileDataGet(UserProfileDataGet r) {
        UserProfileDataGetResponse res = new UserProfileDataGetResponse();
        res.UserProfile = Store.copy(signedIn().Profile, UserProfileData.class);
        return res;
    }

    Object userProfileDataPushDataSettingsSet(UserProfileDataPushDataSettingsSet r) {
        Store.User u = signedIn();
        u.PushHandle = r.PushHandle;
        u.DeviceId = r.DeviceId;
        u.Platform = r.Platform;
        return new UserProfileDataPushDataSettingsSetResponse();
    }

    /** Sets the profile fields the request gives. */
    Object userProfileDataSet(UserProfileDataSet r) {
        Store.User u = signedIn();
        if (r.UserProfile != null) {
            JsonObject given = Store.GSON.toJsonTree(r.UserProfile).getAsJsonObject();
            JsonObject profile = Store.GSON.toJsonTree(u.Profile).getAsJsonObject();
            for (String key : given.keySet()) profile.add(key, given.get(key));
            u.Profile = Store.GSON.fromJson(profile, UserProfileData.class);
        }
        return new UserProfileDataSetResponse();
    }

    Object userRecentSearchDeleteEntry(UserRecentSearchDeleteEntry r) {
        if (!signedIn().RecentSearches.removeIf(s -> r.Id != null && s.Id == r.Id)) {
            throw new Failure(404, "NotFound", "Keine letzte Suche " + r.Id);
        }
        return new UserRecentSearchDeleteEntryResponse();
    }

    Object userRecentSearchesGet(UserRecentSearchesGet r) {
        UserRecentSearchesGetResponse res = new UserRecentSearchesGetResponse();
        res.RecentSearches = new ArrayList<>();
        for (Store.Recent recent : first(signedIn().RecentSearches, r.Count)) res.RecentSearches.add(recentEntry(recent));
        return res;
    }

    /** Records the mail with a reset link it would send; an unknown address is an ArgumentException. */
    Object userSendForgottenPasswordEmail(UserSendForgottenPasswordEmail r) {
        Store.User u = r.Email == null ? null : store.userByEmail(r.Email.trim());
        if (u == null) throw new Failure(400, "ArgumentException", "Kein Konto für " + r.Email);
        String link = store.base + "passwort-neu?token=" + UUID.randomUUID().toString().replace("-", "");
        store.mails.add(new String[] {u.Profile.Email, "Passwort zurücksetzen",
                "Hallo" + (u.Profile.FirstName == null ? "" : " " + u.Profile.FirstName) + ", über diesen Link setzt du dein Passwort neu: " + link});
        return new UserSendForgottenPasswordEmailResponse();
    }

    // ---- the photo upload ----

    /** Stores the first part of the multipart body as a new image of the user's listing. */
    void upload(int bikeId) throws IOException {
        Store.Listing l = own(bikeId);
        store.addUpload(l, exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
        JsonObject reply = new JsonObject();
        reply.add("ImageUrls", Store.GSON.toJsonTree(bikeData(l).ImageUrls));
        StubServer.sendJson(exchange, 200, reply.toString());
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
