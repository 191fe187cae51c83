// Stand-in for the app's servers (see StubServer): the bike search they run. It filters the listings
// by the BikeSearchParams, sorts and pages them, and builds the search mask (filters, their elements
// and the count of matching bikes per element) the search screens show.
package stubserver;

import com.pelmeren.marketplace.api.PelnoVelAPI.*;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class Search {

    /**
     * The filters of the mask, in order: field of BikeSearchParams (AssociatedFieldName), name shown,
     * style, unit. A list field selects any of its values; a Slider field is a range "min - max".
     */
    static final String[][] FILTERS = {
            {"BikeTypes", "Biketyp", "MultiSelect", ""},
            {"Brands", "Marke", "MultiSelect", ""},
            {"Models", "Modell", "MultiSelect", ""},
            {"Price", "Preis", "Slider", "€"},
            {"Mileage", "Kilometerstand", "Slider", "km"},
            {"FirstRegistrationYear", "Erstzulassung", "Slider", ""},
            {"Power", "Leistung", "Slider", "PS"},
            {"EngineSize", "Hubraum", "Slider", "ccm"},
            {"Torque", "Drehmoment", "Slider", "Nm"},
            {"Weight", "Gewicht", "Slider", "kg"},
            {"SeatHeight", "Sitzhöhe", "Slider", "mm"},
            {"NumberOfPreowners", "Vorbesitzer", "Slider", ""},
            {"OnlineSince", "Online seit", "Slider", "Tage"},
            {"SellerType", "Anbieter", "Default", ""},
            {"VehicleTypes", "Fahrzeugart", "MultiSelect", ""},
            {"Colors", "Farbe", "MultiSelect", ""},
            {"FuelTypes", "Kraftstoff", "MultiSelect", ""},
            {"Stroke", "Motorbauart", "MultiSelect", ""},
            {"CylinderList", "Zylinder", "MultiSelect", ""},
            {"DriveTypes", "Sekundärantrieb", "MultiSelect", ""},
            {"TransmissionTypes", "Getriebe", "MultiSelect", ""},
            {"Equipments", "Ausstattung", "MultiSelect", ""},
            {"CustomizationType", "Umbau", "MultiSelect", ""},
            {"DrivingLicenseClasses", "Führerschein", "MultiSelect", ""},
            {"Miscellaneous", "Sonstiges", "MultiSelect", ""},
            {"EditorRecommendations", "Empfehlungen der Redaktion", "MultiSelect", ""},
    };

    static final int PAGE_SIZE = 20;

    /** The values a listing has for a list (or SellerType) field. */
    static List<String> values(Store s, String field, Store.Listing l) {
        Bike b = l.Bike;
        Store.Model m = s.model(b.ModelId);
        List<String> v = new ArrayList<>();
        switch (field) {
            case "BikeTypes": v.add(m.BikeType); break;
            case "Brands": v.add(s.brandName(l)); break;
            case "Models": v.add(m.Name); break;
            case "SellerType": v.add(s.isDealer(l) ? "Händler" : "Privat"); break;
            case "VehicleTypes": v.add(s.bikeType(m.BikeType).VehicleType); break;
            case "Colors": v.add(Store.name(s.colors, b.ColorId)); break;
            case "FuelTypes": v.add(Store.name(s.fuelTypes, b.FuelTypeId)); break;
            case "Stroke": v.add(m.Stroke); break;
            case "CylinderList": v.add(String.valueOf(m.Cylinders)); break;
            case "DriveTypes": v.add(Store.name(s.driveTypes, b.DriveTypeId)); break;
            case "TransmissionTypes": v.add(Store.name(s.transmissionTypes, b.TransmissionTypeId)); break;
            case "Equipments": v.addAll(Store.flags(s.equipments, b)); break;
            case "CustomizationType": v.addAll(Store.flags(s.customizations, b)); break;
            case "DrivingLicenseClasses": v.add(m.Licence); break;
            case "Miscellaneous": v.addAll(Store.flags(s.miscellaneous, b)); break;
            case "EditorRecommendations": v.addAll(s.collectionsOf(l)); break;
        }
        v.removeIf(x -> x == null);
        return v;
    }

    /** The number a listing has for a range field, or null when it has none. */
    static Double number(Store s, String field, Store.Listing l) {
        Bike b = l.Bike;
        Store.Model m = s.model(b.ModelId);
        Number n = null;
        switch (field) {
            case "Price": n = b.Price; break;
            case "Mileage": n = b.Kilometers; break;
            case "FirstRegistrationYear": n = b.FirstRegistrationYear; break;
            case "Power": n = b.PowerHp; break;
            case "EngineSize": n = b.CubicCapacity; break;
            case "Torque": n = m.Torque; break;
            case "Weight": n = m.Weight; break;
            case "SeatHeight": n = m.SeatHeight; break;
            case "NumberOfPreowners": n = b.NumberOfPreowners; break;
            case "OnlineSince": n = daysOnline(l); break;
            case "NumberOfCylinders": n = m.Cylinders; break;
        }
        return n == null ? null : n.doubleValue();
    }

    static long daysOnline(Store.Listing l) {
        return (System.currentTimeMillis() - l.Created) / Store.DAY;
    }

    static Object param(BikeSearchParams p, String field) {
        try {
            return BikeSearchParams.class.getField(field).get(p);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static List<String> selected(BikeSearchParams p, String field) {
        Object v = param(p, field);
        if (v instanceof List) return (List<String>) v;
        List<String> one = new ArrayList<>();
        if (v instanceof String && !((String) v).trim().isEmpty()) one.add((String) v);
        return one;
    }

    static boolean isSet(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** "min - max", "min -", "- max" or one number; an open end is infinite. */
    static double[] range(String text) {
        String[] parts = text.split("-", -1);
        double min = parts[0].trim().isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(parts[0].trim());
        double max = parts.length == 1 ? min
                : parts[1].trim().isEmpty() ? Double.POSITIVE_INFINITY : Double.parseDouble(parts[1].trim());
        return new double[] {min, max};
    }

    /** Whether the listing is in the country (0 = any) and meets every criterion but skip's. */
    static boolean matches(Store s, Store.Listing l, BikeSearchParams p, int country, String skip) {
        if (country > 0 && s.countryOf(l) != country) return false;
        if (p == null) return true;
        for (String[] f : FILTERS) {
            if (f[0].equals(skip)) continue;
            if (f[2].equals("Slider")) {
                String r = (String) param(p, f[0]);
                if (isSet(r) && !inRange(number(s, f[0], l), range(r))) return false;
            } else {
                List<String> sel = selected(p, f[0]);
                if (!sel.isEmpty() && Collections.disjoint(sel, values(s, f[0], l))) return false;
            }
        }
        if (isSet(p.NumberOfCylinders) && !inRange(number(s, "NumberOfCylinders", l), range(p.NumberOfCylinders))) return false;
        if (p.SellerId != null && p.SellerId > 0 && l.SellerId != p.SellerId) return false;
        if (isSet(p.Query)) {
            String text = String.join(" ", s.brandName(l), s.modelName(l), String.valueOf(l.Title),
                    s.model(l.Bike.ModelId).BikeType, String.valueOf(l.Bike.Description),
                    String.valueOf(s.zipOf(l)), String.valueOf(s.cityOf(l))).toLowerCase(Locale.ROOT);
            for (String word : p.Query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                if (!text.contains(word)) return false;
            }
        }
        if (p.RangeSearchKilometers != null && p.RangeSearchKilometers > 0) {
            double[] centre = null;
            if (p.RangeSearchPointLatitude != null && p.RangeSearchPointLongitude != null) {
                centre = new double[] {p.RangeSearchPointLatitude, p.RangeSearchPointLongitude};
            } else if (isSet(p.RangeSearchZip)) {
                Store.Zip z = s.zip(country, p.RangeSearchZip.trim());
                if (z != null) centre = new double[] {z.GeoLat, z.GeoLon};
            }
            double[] at = s.pointOf(l);
            if (centre != null && (at == null || km(centre, at) > p.RangeSearchKilometers)) return false;
        }
        return true;
    }

    static boolean inRange(Double n, double[] r) {
        return n != null && n >= r[0] && n <= r[1];
    }

    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The listings that match, in the order the params ask for. */
    static List<Store.Listing> find(Store s, BikeSearchParams p, int country) {
        List<Store.Listing> hits = new ArrayList<>();
        for (Store.Listing l : s.bikes) {
            if (matches(s, l, p, country, null)) hits.add(l);
        }
        String column = p == null || p.SortColumnName == null ? "" : p.SortColumnName;
        Comparator<Store.Listing> order;
        switch (column) {
            case "Brands": order = Comparator.comparing(l -> (s.brandName(l) + " " + s.modelName(l)).toLowerCase(Locale.ROOT)); break;
            case "Price": order = Comparator.comparingDouble(l -> l.Bike.Price == null ? 0 : l.Bike.Price); break;
            case "Mileage": order = Comparator.comparingInt(l -> l.Bike.Kilometers == null ? 0 : l.Bike.Kilometers); break;
            case "FirstRegistrationYear": order = Comparator.comparingInt(l -> registration(l.Bike)); break;
            case "OnlineSince": order = Comparator.comparingLong(l -> -l.Created); break;
            default:
                // relevance: premium listings first, then the newest
                order = Comparator.comparing((Store.Listing l) -> !l.Premium).thenComparingLong(l -> -l.Created);
                column = "";
        }
        if (!column.isEmpty() && "desc".equalsIgnoreCase(p.SortOrder)) order = order.reversed();
        hits.sort(order.thenComparingInt(l -> l.Id));
        return hits;
    }

    static int registration(Bike b) {
        int year = b.FirstRegistrationYear == null ? 0 : b.FirstRegistrationYear;
        return year * 12 + (b.FirstRegistrationMonth == null ? 0 : b.FirstRegistrationMonth);
    }

    /** The page PageNum (from 1) of PageSize listings (20 when not given). */
    static List<Store.Listing> page(List<Store.Listing> hits, BikeSearchParams p) {
        int size = p == null || p.PageSize == null || p.PageSize <= 0 ? PAGE_SIZE : p.PageSize;
        int num = p == null || p.PageNum == null || p.PageNum <= 0 ? 1 : p.PageNum;
        int from = Math.min(hits.size(), (num - 1) * size);
        return new ArrayList<>(hits.subList(from, Math.min(hits.size(), from + size)));
    }

    /**
     * The search mask for the params. Each filter's elements count the bikes that meet every other
     * criterion. With allValues (editing a saved search) values no bike in the country has are
     * offered too.
     */
    static BikeSearchMask mask(Store s, BikeSearchParams p, int country, boolean allValues) {
        if (p == null) p = new BikeSearchParams();
        BikeSearchMask mask = new BikeSearchMask();
        mask.Filters = new ArrayList<>();
        for (int i = 0; i < FILTERS.length; i++) {
            String[] f = FILTERS[i];
            List<Store.Listing> base = new ArrayList<>();
            for (Store.Listing l : s.bikes) {
                if (matches(s, l, p, country, f[0])) base.add(l);
            }
            SearchFilter filter;
            if (f[2].equals("Slider")) {
                filter = slider(s, f, base, country, (String) param(p, f[0]));
            } else {
                TreeSet<String> candidates = new TreeSet<>();
                for (Store.Listing l : allValues ? s.bikes : base) candidates.addAll(values(s, f[0], l));
                filter = listFilter(s, f, base, candidates, selected(p, f[0]));
            }
            filter.FilterOrder = i;
            mask.Filters.add(filter);
        }
        mask.HitCount = find(s, p, country).size();
        if (p.Models != null && !p.Models.isEmpty()) mask.AdditionalModelNames = similarModels(s, p.Models, country);
        return mask;
    }

    /** The other models of the named models' bike types that have bikes in the country. */
    static ArrayList<BrandAndModel> similarModels(Store s, List<String> modelNames, int country) {
        TreeSet<String> types = new TreeSet<>();
        for (Store.Model m : s.models) if (modelNames.contains(m.Name)) types.add(m.BikeType);
        ArrayList<BrandAndModel> similar = new ArrayList<>();
        for (Store.Model m : s.models) {
            if (modelNames.contains(m.Name) || !types.contains(m.BikeType)) continue;
            boolean offered = false;
            for (Store.Listing l : s.bikes) offered |= l.Bike.ModelId == m.Id && s.countryOf(l) == country;
            if (!offered) continue;
            BrandAndModel bm = new BrandAndModel();
            bm.BrandName = s.brand(m.BrandId).Name;
            bm.ModelName = m.Name;
            similar.add(bm);
        }
        return similar;
    }

    static SearchFilter newFilter(String[] f, SearchFilterStyle style) {
        SearchFilter filter = new SearchFilter();
        filter.AssociatedFieldName = f[0];
        filter.Name = f[1];
        filter.FilterStyle = style;
        filter.Unit = f[3];
        filter.Type = style == SearchFilterStyle.Slider ? "Range" : "List";
        filter.ShowPreviewImages = f[0].equals("Colors") || f[0].equals("BikeTypes");
        return filter;
    }

    /** A range filter: one element with the smallest and largest value and the selected range. */
    static SearchFilter slider(Store s, String[] f, List<Store.Listing> base, int country, String selected) {
        SearchFilter filter = newFilter(f, SearchFilterStyle.Slider);
        if (f[0].equals("Price")) filter.Unit = country == 3 ? "CHF" : "€";
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Store.Listing l : base.isEmpty() ? s.bikes : base) {
            Double n = number(s, f[0], l);
            if (n == null || (base.isEmpty() && country > 0 && s.countryOf(l) != country)) continue;
            min = Math.min(min, n);
            max = Math.max(max, n);
        }
        if (min > max) {
            min = 0;
            max = 0;
        }
        SearchFilterElement e = new SearchFilterElement();
        e.Name = f[1];
        e.Value = isSet(selected) ? selected : "";
        e.IsSelected = isSet(selected);
        e.IsTopEntry = false;
        e.ClusterLevel = 0;
        e.RecordCount = base.size();
        e.AbsoluteMinimum = Math.floor(min);
        e.AbsoluteMaximum = Math.ceil(max);
        double[] r = isSet(selected) ? range(selected) : new double[] {min, max};
        e.SelectedMinimum = Double.isInfinite(r[0]) ? e.AbsoluteMinimum : r[0];
        e.SelectedMaximum = Double.isInfinite(r[1]) ? e.AbsoluteMaximum : r[1];
        filter.Elements = new ArrayList<>();
        filter.Elements.add(e);
        return filter;
    }

    /**
     * A list filter: Elements are the values not selected, SelectedElements the selected ones (each
     * null when there is none), each with the count of bikes in base that have it.
     */
    static SearchFilter listFilter(Store s, String[] f, List<Store.Listing> base, TreeSet<String> candidates, List<String> selected) {
        SearchFilter filter = newFilter(f, f[2].equals("Default") ? SearchFilterStyle.Default : SearchFilterStyle.MultiSelect);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Listing l : base) {
            for (String v : values(s, f[0], l)) counts.merge(v, 1, Integer::sum);
        }
        candidates.addAll(selected);
        // the five values with most bikes are the top entries of brands and models
        List<String> top = new ArrayList<>(counts.keySet());
        top.sort((a, b) -> counts.get(b) - counts.get(a));
        top = top.subList(0, Math.min(5, top.size()));
        ArrayList<SearchFilterElement> elements = new ArrayList<>();
        ArrayList<SearchFilterElement> chosen = new ArrayList<>();
        for (String v : candidates) {
            SearchFilterElement e = new SearchFilterElement();
            e.Name = v;
            e.Value = v;
            e.RecordCount = counts.getOrDefault(v, 0);
            e.IsSelected = selected.contains(v);
            e.IsTopEntry = (f[0].equals("Brands") || f[0].equals("Models")) && top.contains(v);
            e.ClusterLevel = 0;
            if (f[0].equals("Colors")) e.PreviewImageUrl = s.url("colors/" + v + ".png").replaceFirst("^https?:", "");
            if (f[0].equals("BikeTypes") && s.bikeType(v) != null) e.PreviewImageUrl = s.url(s.bikeType(v).Image);
            (e.IsSelected ? chosen : elements).add(e);
        }
        filter.Elements = elements.isEmpty() ? null : elements;
        filter.SelectedElements = chosen.isEmpty() ? null : chosen;
        return filter;
    }

    /** The model filter of the saved-search editor: every model of the brands (all brands when none). */
    static SearchFilter modelFilter(Store s, List<String> brandNames, int country) {
        BikeSearchParams p = new BikeSearchParams();
        p.Brands = brandNames == null ? new ArrayList<>() : new ArrayList<>(brandNames);
        List<Store.Listing> base = new ArrayList<>();
        for (Store.Listing l : s.bikes) {
            if (matches(s, l, p, country, null)) base.add(l);
        }
        TreeSet<String> candidates = new TreeSet<>();
        for (Store.Model m : s.models) {
            if (p.Brands.isEmpty() || p.Brands.contains(s.brand(m.BrandId).Name)) candidates.add(m.Name);
        }
        return listFilter(s, FILTERS[2], base, candidates, new ArrayList<>());
    }

    /** Whether the params hold any criterion (paging and sorting are none). */
    static boolean hasCriteria(BikeSearchParams p) {
        return !describeParts(null, p, 0).isEmpty();
    }

    /** A short text of the criteria, e.g. "Naked Bike, Preis bis 9.000 €". */
    static String describe(Store s, BikeSearchParams p, int country) {
        List<String> parts = describeParts(s, p, country);
        return parts.isEmpty() ? "Alle Motorräder" : String.join(", ", parts);
    }

    static List<String> describeParts(Store s, BikeSearchParams p, int country) {
        List<String> parts = new ArrayList<>();
        if (p == null) return parts;
        if (isSet(p.Query)) parts.add("\"" + p.Query.trim() + "\"");
        NumberFormat nf = NumberFormat.getInstance(Locale.GERMAN);
        for (String[] f : FILTERS) {
            if (!f[2].equals("Slider")) {
                List<String> sel = selected(p, f[0]);
                if (!sel.isEmpty()) parts.add(String.join(", ", sel));
                continue;
            }
            String r = (String) param(p, f[0]);
            if (!isSet(r)) continue;
            double[] v = range(r);
            String unit = f[3].isEmpty() ? "" : " " + (f[0].equals("Price") && country == 3 ? "CHF" : f[3]);
            String text = v[0] <= 0 || Double.isInfinite(v[0]) ? "bis " + nf.format(v[1])
                    : Double.isInfinite(v[1]) ? "ab " + nf.format(v[0]) : nf.format(v[0]) + " - " + nf.format(v[1]);
            if (f[0].equals("FirstRegistrationYear")) text = text.replace(".", "");
            parts.add(f[1] + " " + text + unit);
        }
        if (p.SellerId != null && p.SellerId > 0) {
            Store.Dealer d = s == null ? null : s.dealer(p.SellerId);
            parts.add(d != null ? d.Name : "Anbieter " + p.SellerId);
        }
        if (p.RangeSearchKilometers != null && p.RangeSearchKilometers > 0) parts.add("Umkreis " + p.RangeSearchKilometers + " km");
        return parts;
    }
}
