/*
 * Turns the server's JSON text into a list of Record objects, one per entry of its records array,
 * each with its preview images as RecordKind values.
 */
package loader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import records.Record;
import records.RecordKind;

/**
 * Reads {"records": [{"start": ms, "end": ms, "videoUrl": "...", "thumbnails": [...]}]}. A
 * thumbnail is either {"url": "...", "time": ms} or a plain URL; plain URLs are taken at equal
 * steps from the record's start.
 */
public class RecordParser {
    private final String json;

    public RecordParser(String json) {
        this.json = json;
    }

    public List<Record> parse() throws JSONException {
        List<Record> records = new ArrayList<>();
        JSONArray items = new JSONObject(json).optJSONArray("records");
        // A missing or non-array records field gives an empty list rather than an error.
        if (items == null) {
            return records;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Read as long and stored as double; a missing start or end throws JSONException.
            double start = item.getLong("start");
            double end = item.getLong("end");
            List<RecordKind> thumbnails = new ArrayList<>();
            JSONArray images = item.optJSONArray("thumbnails");
            if (images != null) {
                for (int n = 0; n < images.length(); n++) {
                    JSONObject image = images.optJSONObject(n);
                    if (image != null) {
                        thumbnails.add(new RecordKind(image.getString("url"), image.getLong("time")));
                    } else {
                        // n counts every entry, objects included, so spacing uses the full array
                        // length: start 0, end 60000 and three plain URLs give times 0, 20000 and
                        // 40000.
                        thumbnails.add(new RecordKind(images.getString(n), start + (end - start) * n / images.length()));
                    }
                }
            }
            records.add(new Record(start, end, item.optString("videoUrl", null), thumbnails));
        }
        return records;
    }
}
