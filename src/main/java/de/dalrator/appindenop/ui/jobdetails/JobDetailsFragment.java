/*
 * Builds the details screen for the one Job that the caller put into the arguments bundle under
 * ARG_JOB. A view model, made by a factory from that job and the server URL resource, supplies the
 * texts at once and the image later as LiveData. The share button sends the job's share text
 * through a system chooser. JobsFragment sets the argument before handing the fragment to
 * MainActivity.show.
 */
package de.dalrator.appindenop.ui.jobdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import de.dalrator.appindenop.R;
import de.dalrator.appindenop.model.Job;

/**
 * Details of the Job handed over as the ARG_JOB argument, with its image and a share button.
 */
public class JobDetailsFragment extends Fragment {

    public static final String ARG_JOB = "job";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when no bundle was set. The job is read
        // again each time the view is created.
        Job job = requireArguments().getParcelable(ARG_JOB);
        // A factory is needed because the view model takes constructor arguments.
        // ViewModelProvider keyed on this fragment returns the already created instance when the
        // view is rebuilt, so the factory builds a view model only the first time.
        JobDetailsViewModel jobDetailsViewModel = new ViewModelProvider(this,
                new JobDetailsViewModelFactory(job, getString(R.string.server_url)))
                .get(JobDetailsViewModel.class);

        View detailsView = inflater.inflate(R.layout.fragment_job_details, container, false);
        ((TextView) detailsView.findViewById(R.id.position_and_field))
                .setText(jobDetailsViewModel.getPositionAndField());
        ((TextView) detailsView.findViewById(R.id.name)).setText(jobDetailsViewModel.getName());
        ((TextView) detailsView.findViewById(R.id.city)).setText(jobDetailsViewModel.getCity());
        ((TextView) detailsView.findViewById(R.id.date)).setText(jobDetailsViewModel.getDate());
        ImageView jobImage = detailsView.findViewById(R.id.image);
        // The observer is tied to the view's lifecycle, so updates stop once this view is
        // destroyed. A null value, as for a job without an image, clears the ImageView.
        jobDetailsViewModel.getJobBitmap().observe(getViewLifecycleOwner(), jobImage::setImageBitmap);

        // The share text comes straight from the job read out of the arguments, not from the view
        // model.
        detailsView.findViewById(R.id.share).setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, job.getShareDetails());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        });
        return detailsView;
    }
}
