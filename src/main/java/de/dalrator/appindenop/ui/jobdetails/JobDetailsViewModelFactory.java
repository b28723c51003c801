package de.dalrator.appindenop.ui.jobdetails;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dalrator.appindenop.model.Job;

/**
 * Supplies the Job and the server address to JobDetailsViewModel, which has no no-argument constructor.
 */
public class JobDetailsViewModelFactory implements ViewModelProvider.Factory {

    private Job job;

    private String serverUrl;

    public JobDetailsViewModelFactory(Job job, String serverUrl) {
        this.job = job;
        this.serverUrl = serverUrl;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Always builds a JobDetailsViewModel whatever modelClass asks for.
        return (T) new JobDetailsViewModel(job, serverUrl);
    }
}
