/*
 * Builds the info screen. The app name gets its last character raised and shrunk to 75 percent,
 * and the result is set both as the action bar title and as the layout's title text. The
 * info_content string is rendered as HTML into the content view.
 */
package de.dalrator.appindenop.ui.info;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.dalrator.appindenop.R;

public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Getting the title as SuperscriptString
        SpannableString stringWithTM = new SpannableString(getResources().getString(R.string.app_name_2));
        // Both spans cover only the last character, from length minus one to length, so the name
        // resource must not be empty.
        stringWithTM.setSpan(new SuperscriptSpan(), stringWithTM.length() - 1, stringWithTM.length(), 0);
        stringWithTM.setSpan(new RelativeSizeSpan(0.75f), stringWithTM.length() - 1, stringWithTM.length(), 0);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(stringWithTM);

        // attachToRoot is false because the fragment system attaches the returned view itself.
        View infoView = inflater.inflate(R.layout.fragment_info, container, false);
        TextView infoTitle = infoView.findViewById(R.id.app_name);
        infoTitle.setText(stringWithTM);

        TextView infoContent = infoView.findViewById(R.id.info_content);
        String infoText = getString(R.string.info_content);
        // Html.fromHtml interprets the tags in the resource, so the info text may carry markup.
        infoContent.setText(Html.fromHtml(infoText));

        return infoView;
    }
}
