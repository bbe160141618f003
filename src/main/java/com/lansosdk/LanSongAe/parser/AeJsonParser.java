/*
 * Turns an AE json string into an AeComposition in two stages: read builds a tree of plain Maps,
 * Lists, Doubles, Strings and Booleans, and parse then takes the composition size, frame range and
 * rate, the image assets and the top-level layers from that tree. layer converts each layer map
 * into an AeLayerEntry. It uses vec to get a transform value from either a static or an animated
 * property, and text to get a text layer's first document. Missing or wrongly typed values fall
 * back to defaults through num and str, so most malformed fields give zeros or nulls instead of
 * exceptions.
 */
package com.lansosdk.LanSongAe.parser;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.JsonReader;
import android.util.JsonToken;

import com.lansosdk.LanSongAe.AeComposition;
import com.lansosdk.LanSongAe.LSOAeImage;
import com.lansosdk.LanSongAe.model.AeTextDocument;
import com.lansosdk.LanSongAe.model.layer.AeLayerEntry;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an AE (Bodymovin/Lottie) json: size, frame rate and range, the top-level layers, the
 * image assets and the texts. Animated values are read at their first keyframe.
 */
public final class AeJsonParser {

    private AeJsonParser() {
    }

    public static AeComposition parse(String json) throws IOException {
        return parse(new JsonReader(new StringReader(json)));
    }

    public static AeComposition parse(JsonReader reader) throws IOException {
        // Anything other than a top-level object, such as an array or a bare number, is rejected.
        Object root = read(reader);
        if (!(root instanceof Map)) {
            throw new IOException("not an AE json object");
        }
        Map<?, ?> m = (Map<?, ?>) root;
        // A missing "w" or "h" gives a 0 x 0 composition. The frame rate falls back to 25 when
        // "fr" is absent or not a number.
        int w = (int) num(m.get("w"), 0);
        int h = (int) num(m.get("h"), 0);
        float ip = num(m.get("ip"), 0);
        float op = num(m.get("op"), 0);
        float fr = num(m.get("fr"), 25);

        Map<String, LSOAeImage> images = new LinkedHashMap<String, LSOAeImage>();
        Object assets = m.get("assets");
        if (assets instanceof List) {
            for (Object a : (List<?>) assets) {
                // An asset counts as an image when it has a "p" entry and no "layers". Assets with
                // "layers" are skipped, so their inner layers are never parsed. LinkedHashMap
                // keeps json order, and a repeated id replaces the earlier image.
                if (a instanceof Map && ((Map<?, ?>) a).get("p") != null && ((Map<?, ?>) a).get("layers") == null) {
                    Map<?, ?> am = (Map<?, ?>) a;
                    String id = str(am.get("id"));
                    images.put(id, new LSOAeImage(id, (int) num(am.get("w"), 0), (int) num(am.get("h"), 0),
                            str(am.get("p")), str(am.get("u"))));
                }
            }
        }
        List<AeLayerEntry> layers = new ArrayList<AeLayerEntry>();
        Map<String, Object> texts = new HashMap<String, Object>();
        Object ls = m.get("layers");
        if (ls instanceof List) {
            for (Object l : (List<?>) ls) {
                if (l instanceof Map) {
                    AeLayerEntry e = layer((Map<?, ?>) l);
                    layers.add(e);
                    if (e.text != null) {
                        // Texts are keyed by layer name. Two text layers with the same name keep
                        // only the later document, and a layer without "nm" is stored under a null
                        // key.
                        texts.put(e.name, e.text);
                    }
                }
            }
        }
        AeComposition comp = new AeComposition();
        comp.setSize(w, h);
        // Only layers, texts and images are filled; the other initialize arguments are null.
        comp.initialize(new Rect(0, 0, w, h), ip, op, fr, layers, null, null, texts, null, images);
        return comp;
    }

    private static AeLayerEntry layer(Map<?, ?> l) {
        AeLayerEntry e = new AeLayerEntry();
        e.name = str(l.get("nm"));
        e.id = (long) num(l.get("ind"), 0);
        e.parentId = (long) num(l.get("parent"), -1);
        // A layer without a numeric "ty" is treated as TYPE_NULL.
        e.type = (int) num(l.get("ty"), AeLayerEntry.TYPE_NULL);
        e.refId = str(l.get("refId"));
        e.inFrame = num(l.get("ip"), 0);
        e.outFrame = num(l.get("op"), 0);
        e.startFrame = num(l.get("st"), 0);
        if (e.type == AeLayerEntry.TYPE_SOLID) {
            e.solidWidth = (int) num(l.get("sw"), 0);
            e.solidHeight = (int) num(l.get("sh"), 0);
            String sc = str(l.get("sc"));
            try {
                // Color.parseColor throws IllegalArgumentException on strings it cannot read, so a
                // missing and an unreadable "sc" both end as black.
                e.solidColor = sc != null ? Color.parseColor(sc) : Color.BLACK;
            } catch (IllegalArgumentException ex) {
                e.solidColor = Color.BLACK;
            }
        }
        Object ks = l.get("ks");
        if (ks instanceof Map) {
            Map<?, ?> k = (Map<?, ?>) ks;
            float[] a = vec(k.get("a"));
            float[] p = vec(k.get("p"));
            float[] s = vec(k.get("s"));
            float[] r = vec(k.get("r"));
            float[] o = vec(k.get("o"));
            // Each field is set only when the property gave enough numbers. Otherwise the entry's
            // defaults stay: 0 for anchor, position and rotation, and 1 for scale and opacity.
            if (a.length >= 2) {
                e.anchorX = a[0];
                e.anchorY = a[1];
            }
            if (p.length >= 2) {
                e.positionX = p[0];
                e.positionY = p[1];
            }
            if (s.length >= 2) {
                // The json holds percentages. A scale of [50, 200, 100] becomes 0.5 and 2.0, and
                // an opacity of 80 becomes 0.8.
                e.scaleX = s[0] / 100f;
                e.scaleY = s[1] / 100f;
            }
            if (r.length >= 1) {
                e.rotation = r[0];
            }
            if (o.length >= 1) {
                e.opacity = o[0] / 100f;
            }
        }
        if (e.type == AeLayerEntry.TYPE_TEXT) {
            e.text = text(l.get("t"));
        }
        return e;
    }

    /** The first keyframe of a text layer's document ("t" -> "d" -> "k"[0] -> "s"). */
    private static AeTextDocument text(Object t) {
        // Any cast or lookup here fails with a RuntimeException (ClassCastException,
        // NullPointerException, IndexOutOfBoundsException) when the structure differs, and that
        // yields the empty document below.
        try {
            Map<?, ?> d = (Map<?, ?>) ((Map<?, ?>) t).get("d");
            Map<?, ?> k0 = (Map<?, ?>) ((List<?>) d.get("k")).get(0);
            Map<?, ?> s = (Map<?, ?>) k0.get("s");
            int color = Color.BLACK;
            Object fc = s.get("fc");
            if (fc instanceof List && ((List<?>) fc).size() >= 3) {
                List<?> c = (List<?>) fc;
                // Components are 0..1 fractions scaled and truncated, so [1, 0.5, 0] gives
                // rgb(255, 127, 0). Any fourth component is ignored, and the colour is opaque.
                color = Color.rgb((int) (num(c.get(0), 0) * 255), (int) (num(c.get(1), 0) * 255), (int) (num(c.get(2), 0) * 255));
            }
            return new AeTextDocument(str(s.get("t")), str(s.get("f")), num(s.get("s"), 12), color);
        } catch (RuntimeException ex) {
            return new AeTextDocument("", null, 12, Color.BLACK);
        }
    }

    /** A property's value: {"k": value} or {"a":1, "k":[{"s": value}, ...]}. */
    private static float[] vec(Object prop) {
        if (!(prop instanceof Map)) {
            return new float[0];
        }
        Object k = ((Map<?, ?>) prop).get("k");
        // For an animated property, only the first keyframe's "s" is used, so
        // {"a":1,"k":[{"s":[50,50,0]},...]} yields [50, 50, 0].
        if (k instanceof List && !((List<?>) k).isEmpty() && ((List<?>) k).get(0) instanceof Map) {
            k = ((Map<?, ?>) ((List<?>) k).get(0)).get("s");
        }
        if (k instanceof Number) {
            return new float[] {((Number) k).floatValue()};
        }
        // Non-numbers in the list read as 0. An empty list gives an empty array, which callers
        // treat like an absent property.
        if (k instanceof List) {
            List<?> list = (List<?>) k;
            float[] out = new float[list.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = num(list.get(i), 0);
            }
            return out;
        }
        return new float[0];
    }

    private static float num(Object o, float def) {
        // Only json numbers count, so a numeric string such as "25" yields the default.
        return o instanceof Number ? ((Number) o).floatValue() : def;
    }

    private static String str(Object o) {
        // Numbers are stored as Double, so an id of 3 becomes "3.0".
        return o == null ? null : o.toString();
    }

    /** The json value at the reader: Map, List, Double, String, Boolean or null. */
    private static Object read(JsonReader r) throws IOException {
        JsonToken t = r.peek();
        switch (t) {
            case BEGIN_OBJECT: {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                r.beginObject();
                while (r.hasNext()) {
                    // A repeated key keeps its last value. Nesting is handled by recursion, one
                    // call per level.
                    m.put(r.nextName(), read(r));
                }
                r.endObject();
                return m;
            }
            case BEGIN_ARRAY: {
                List<Object> l = new ArrayList<Object>();
                r.beginArray();
                while (r.hasNext()) {
                    l.add(read(r));
                }
                r.endArray();
                return l;
            }
            case NUMBER:
                // Every number comes back as a Double, integer or not.
                return r.nextDouble();
            case STRING:
                return r.nextString();
            case BOOLEAN:
                return r.nextBoolean();
            default:
                // A json null is consumed and returned as null.
                r.skipValue();
                return null;
        }
    }
}
