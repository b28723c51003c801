/*
 * Holds one job listing, filled either key by key from a JSON response by createFromJSON or from a
 * Parcel, and written back to a Parcel in the same order the Parcel constructor reads it. The two
 * static maps turn the integer position and field codes into labels. getPositionAndField and
 * getShareDetails join those labels with name, city and the formatted date into display and share
 * text. getDateString and getShareDetails need date to be set, which the JSON path does for every
 * entry it returns.
 */
package de.dalrator.appindenop.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Job implements Parcelable {

    private static String TAG = Job.class.getSimpleName();

    private static final String aerzteblattUrl = "https://www.aerzteblatt.de/aerztestellen/anzeige/";

    // Auxiliary hash maps
    public static Map<Integer, String> fieldMap = new HashMap<Integer, String>() {{
        // HashMap accepts a null key, so a lookup with a null Integer returns the empty label just
        // like code 0; codes above 9 have no entry and get() returns null.
        put(null, "");
        put(0, "");
        put(1, "Basischirurgie");
        put(2, "Orthopädie/Unfallchirurgie");
        put(3, "Viszeralchirurgie");
        put(4, "Plastische Chirurgie");
        put(5, "Gefäßchirurgie");
        put(6, "Thoraxchirurgie");
        put(7, "Herzchirurgie");
        put(8, "Kinderchirurgie");
        put(9, "Allgemeine Chirurgie");
    }};

    /**
     * Position codes 1 to 6 map to labels, 0 and null to an empty string; any other code yields
     * null from get().
     */
    public static Map<Integer, String> positionMap = new HashMap<Integer, String>() {{
        put(null, "");
        put(0, "");
        put(1, "Assistenzarzt");
        put(2, "Facharzt");
        put(3, "Oberarzt");
        put(4, "Chefarzt");
        put(5, "Praxis");
        put(6, "Sonstiges");
    }};

    // Properties
    public int id;          // stellenId
    /**
     * A nonzero aid makes getShareDetails end with a listing link, while 0 makes it fall back to
     * img.
     */
    public int aid;         // AerzteblattId
    public int region;      // Gebiet
    public int field;       // Fachbereich
    public String name;     // Klinikname
    public String city;     // Ort
    public String email;
    public String shortDesc;
    public int position;    // Stellung (Facharzt, Assistenzarzt, etc...)
    public Date date;
    public String img;
    public String url;
    public String text;

    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. date goes through readValue with a null class loader, which
     * restores the Date written by writeValue, or null if none was written.
     */
    public Job(Parcel source) {
        this.id = source.readInt();
        this.aid = source.readInt();
        this.region = source.readInt();
        this.field = source.readInt();
        this.name = source.readString();
        this.city = source.readString();
        this.email = source.readString();
        this.shortDesc = source.readString();
        this.position = source.readInt();
        this.date = (Date) source.readValue(null);
        this.img = source.readString();
        this.url = source.readString();
        this.text = source.readString();
    }

    /**
     * Empty instance that createFromJSON fills key by key.
     */
    public Job() {}

    @NonNull
    public String getPositionAndField() {
        String positionAndFieldString;
        // An unknown code yields null from the map and is replaced by an empty string. For
        // example, position 3 with field 42 gives "Oberarzt " with a trailing space.
        String positionString = positionMap.get(this.position);
        if (positionString == null) {
            positionString = "";
        }
        String fieldString = fieldMap.get(this.field);
        if (fieldString == null) {
            fieldString = "";
        }
        positionAndFieldString = positionString.concat(" ");
        positionAndFieldString = positionAndFieldString.concat(fieldString);
        return positionAndFieldString;
    }

    @NonNull
    public String getDateString() {
        String dateString;
        // A new formatter is built on each call and uses the default time zone; format throws if
        // date is null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        dateString = dateFormat.format(date);
        return dateString;
    }

    public String getShareDetails() {
        String shareDetails;

        // requireNonNull throws NullPointerException when position or field has no map entry,
        // unlike getPositionAndField, which substitutes an empty string.
        shareDetails = Objects.requireNonNull(positionMap.get(position)).concat(" ");
        shareDetails = shareDetails.concat(Objects.requireNonNull(fieldMap.get(field)));
        // String.concat throws on a null argument, so name and city must be set before sharing.
        shareDetails = shareDetails.concat("\n").concat(name);
        shareDetails = shareDetails.concat("\n").concat(city);
        shareDetails = shareDetails.concat("\nOnline seit: ").concat(getDateString());
        shareDetails = shareDetails.concat("\n\n");
        // With a nonzero aid, a non-empty url wins. Otherwise the link is the listing base plus
        // aid, e.g. aid 123 gives base + "123". With aid 0 a non-null img is appended instead.
        if (aid != 0) {
            if (url != null && !url.equals("")) {
                shareDetails = shareDetails.concat(url);
            } else {
                shareDetails = shareDetails.concat(aerzteblattUrl.concat(String.valueOf(aid)));
            }
        } else if (img != null) {
            shareDetails = shareDetails.concat(img);
        }

        return shareDetails;
    }

    @Override
    public int describeContents() {
        // None of the written values are file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.aid);
        dest.writeInt(this.region);
        dest.writeInt(this.field);
        dest.writeString(this.name);
        dest.writeString(this.city);
        dest.writeString(this.email);
        dest.writeString(this.shortDesc);
        dest.writeInt(this.position);
        dest.writeValue(this.date);
        dest.writeString(this.img);
        dest.writeString(this.url);
        dest.writeString(this.text);
    }

    /**
     * Parcelable requires this creator to rebuild Jobs, which it does through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Job> CREATOR =
            new Parcelable.Creator<Job>() {
                public Job createFromParcel(Parcel in) {
                    return new Job(in);
                }

                public Job[] newArray(int size) {
                    return new Job[size];
                }
            };


    /**
     * Create a list of job instances from the json list representation
     */
    @NonNull
    public static ArrayList<Job> createFromJSON(String jsonData) {
        try {
            // Expects a top-level object whose "values" array holds one object per job.
            JSONArray jobsJson = new JSONObject(jsonData).getJSONArray("values");
            ArrayList<Job> jobs = new ArrayList<>();
            Job currentJob;
            JSONObject currentEntry;

            for (int i = 0; i < jobsJson.length(); i++) {
                currentEntry = jobsJson.getJSONObject(i);

                currentJob = new Job();
                currentJob.id = currentEntry.getInt("stellenId");
                currentJob.aid = currentEntry.getInt("aid");
                currentJob.region = currentEntry.getInt("region");
                currentJob.field = currentEntry.getInt("fachrichtung");
                currentJob.name = currentEntry.getString("klinikname");
                currentJob.city = currentEntry.getString("ort");
                currentJob.email = currentEntry.getString("email");
                currentJob.shortDesc = currentEntry.getString("kurzbeschreibung");
                currentJob.position = currentEntry.getInt("dienststellung");
                // img, url and volltext are optional and stay null when absent. Every other key is
                // required, and getInt or getString throws JSONException if one is missing or has
                // the wrong type.
                if (currentEntry.has("img")) {
                    currentJob.img = currentEntry.getString("img");
                }
                if (currentEntry.has("url")) {
                    currentJob.url = currentEntry.getString("url");
                }
                if (currentEntry.has("volltext")) {
                    currentJob.text = currentEntry.getString("volltext");
                }
                // Datum must start with a yyyy-MM-dd date, which is parsed to midnight in the
                // default time zone; any other format throws ParseException.
                currentJob.date = new SimpleDateFormat("yyyy-MM-dd").parse(currentEntry.getString("Datum"));

                jobs.add(currentJob);
            }
            return jobs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
