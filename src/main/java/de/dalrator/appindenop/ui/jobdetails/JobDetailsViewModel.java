/*
 * Backs the job details screen with one Job. On construction it starts a background download of
 * the job image, when img is non-empty, into a LiveData bitmap. It also sends a request to the
 * server's view-count endpoint for the job id. The getters format the job's fields for display.
 * The bitmap arrives later through getJobBitmap, holding null if the download or decoding failed.
 */
package de.dalrator.appindenop.ui.jobdetails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.dalrator.appindenop.model.Job;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Objects;

public class JobDetailsViewModel extends ViewModel {

    private static final String TAG = JobDetailsViewModel.class.getSimpleName();

    private MutableLiveData<Bitmap> jobBitmap;

    private Job job;

    private String serverUrl;

    public JobDetailsViewModel(Job job, String serverUrl) {
        // jobBitmap must exist before the download starts, because the task is handed this
        // instance to post into.
        this.jobBitmap = new MutableLiveData<>();
        this.job = job;
        this.serverUrl = serverUrl;

        if (job.img != null) {
            if (!job.img.equals("")) {
                // The task takes untyped params: index 0 is the image URL and index 1 the LiveData
                // to fill.
                new DownloadImageTask().execute(job.img, jobBitmap);
            }
        }

        new CountViewLoader().execute();
    }

    public LiveData<Bitmap> getJobBitmap() {
        return jobBitmap;
    }

    public String getPositionAndField() {
        String positionAndFieldString;
        // Unlike Job.getPositionAndField, this throws NullPointerException for a code with no map
        // entry.
        String positionString = Objects.requireNonNull(Job.positionMap.get(job.position));
        String fieldString = Objects.requireNonNull(Job.fieldMap.get(job.field));
        positionAndFieldString = positionString.concat(" ");
        positionAndFieldString = positionAndFieldString.concat(fieldString);
        return positionAndFieldString;
    }

    public String getName() {
        return job.name;
    }

    public String getCity() {
        return job.city;
    }

    public String getDate() {
        return job.getDateString();
    }

    private static class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {
        private MutableLiveData<Bitmap> jobBitmap;

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap jobImage = null;
            String imageURL = (String) params[0];
            jobBitmap = (MutableLiveData<Bitmap>) params[1];
            try (InputStream in = new URL(imageURL).openStream()) {
                // decodeStream returns null for data it cannot decode, and a network error also
                // leaves jobImage null.
                jobImage = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jobImage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the main thread, which setValue requires.
            jobBitmap.setValue(result);
        }
    }

    /**
     * Inner class that reads serverUrl and job from the enclosing view model.
     */
    private class CountViewLoader extends AsyncTask<Void, Void, Void> {
        /**
         * The initializer runs when the task is created, so serverUrl must already be assigned;
         * the constructor assigns it before starting this task.
         */
        String path = serverUrl.concat("countView.php?sharedKey=YOUR_SHARED_KEY&stellenId=");

        @Override
        protected Void doInBackground(Void... params) {
            this.path = this.path.concat(String.valueOf(job.id));

            try {
                URL countViewURL = new URL(path);
                try (BufferedReader in = new BufferedReader(new InputStreamReader(countViewURL.openStream()))) {
                    // The response body is read and discarded, since only sending the request
                    // matters; any failure is just logged.
                    while (in.readLine() != null) {
                        // Reading through, until there's nothing to read anymore.
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
