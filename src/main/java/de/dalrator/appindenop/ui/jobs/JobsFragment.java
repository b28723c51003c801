/*
 * Fetches the server's jobs.json on an AsyncTask each time the fragment resumes and parses it with
 * Job.createFromJSON. Back on the main thread, it keeps only the jobs whose region, position and
 * field keys are not set to false in the default shared preferences, and shows each as a two-line
 * row. A tap puts the tapped Job into JobDetailsFragment's arguments and opens it through
 * MainActivity.show, so this fragment has to be hosted by MainActivity.
 */
package de.dalrator.appindenop.ui.jobs;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import de.dalrator.appindenop.MainActivity;
import de.dalrator.appindenop.R;
import de.dalrator.appindenop.model.Job;
import de.dalrator.appindenop.ui.jobdetails.JobDetailsFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The server's job listings, narrowed to the regions, positions and fields checked on the filter
 * screen. A tap opens the job's details.
 */
public class JobsFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Loading on each resume shows a filter change on return from the filter screen.
        new JobsLoader().execute(getString(R.string.server_url).concat("jobs.json"));
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        Bundle arguments = new Bundle();
        // getItemAtPosition returns the Job held by the current adapter at that row, so a row maps
        // to the filtered list and not to the full download. The cast to MainActivity below throws
        // ClassCastException under any other host.
        arguments.putParcelable(JobDetailsFragment.ARG_JOB, (Job) l.getItemAtPosition(position));
        JobDetailsFragment jobDetailsFragment = new JobDetailsFragment();
        jobDetailsFragment.setArguments(arguments);
        ((MainActivity) requireActivity()).show(jobDetailsFragment);
    }

    /**
     * Takes the full URL as its single parameter. It is an inner class so that onPostExecute can
     * use the fragment's isAdded and requireContext.
     */
    private class JobsLoader extends AsyncTask<String, Void, ArrayList<Job>> {

        @Override
        protected ArrayList<Job> doInBackground(String... params) {
            StringBuilder jsonData = new StringBuilder();
            // Lines are appended with no separator. On any failure, such as no network or a bad
            // URL, the exception is printed and whatever was read so far, possibly nothing, still
            // goes to createFromJSON.
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(new URL(params[0]).openStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    jsonData.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Job.createFromJSON(jsonData.toString());
        }

        @Override
        protected void onPostExecute(ArrayList<Job> jobs) {
            // The download can finish after the fragment has left its activity, for example when
            // the user moved on. requireContext would then throw, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            // The keys FilterFragment's checkboxes write; an unset key counts as checked.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
            ArrayList<Job> shownJobs = new ArrayList<>();
            // A job is shown only if all three of its keys are true or unset. For example, a job
            // whose region key has been set to false stays hidden whatever its position and field
            // are.
            for (Job job : jobs) {
                if (prefs.getBoolean("region_" + job.region, true)
                        && prefs.getBoolean("position_" + job.position, true)
                        && prefs.getBoolean("field_" + job.field, true)) {
                    shownJobs.add(job);
                }
            }
            // simple_list_item_2 provides text1 and text2. Naming text1 lets super.getView fill
            // that view from Job.toString, and getView then overwrites it.
            setListAdapter(new ArrayAdapter<Job>(requireContext(),
                    android.R.layout.simple_list_item_2, android.R.id.text1, shownJobs) {
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    // super.getView reuses convertView or inflates a new row. Both texts are set
                    // on every call, so a reused row never keeps another job's text.
                    View row = super.getView(position, convertView, parent);
                    Job job = getItem(position);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(job.getPositionAndField());
                    ((TextView) row.findViewById(android.R.id.text2))
                            .setText(job.name + ", " + job.city + ", " + job.getDateString());
                    return row;
                }
            });
        }
    }
}
