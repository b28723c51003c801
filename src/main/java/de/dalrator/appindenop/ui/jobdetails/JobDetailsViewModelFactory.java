package de.dalrator.appindenop.ui.jobdetails;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.dalrator.appindenop.model.Job;

/**
 * Supplies the Job to JobDetailsViewModel, which has no no-argument constructor.
 */
public class JobDetailsViewModelFactory implements ViewModelProvider.Factory {

    private Job job;

    public JobDetailsViewModelFactory(Job job) {
        this.job = job;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Always builds a JobDetailsViewModel whatever modelClass asks for.
        return (T) new JobDetailsViewModel(job);
    }
}
