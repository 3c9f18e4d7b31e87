/*
 * Shows a loading dialog whose logo spins with the rotate animation for as long as the dialog's
 * view exists. The style is applied in onCreate, before the view is inflated.
 */
package hu.mimeria.polgapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class LoadingDialog extends DialogFragment {

    ImageView iv_logo;

    Animation anim_rotate;

    static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, because the dialog is built after onCreate and before
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LoadingDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_loading,container,false);

        iv_logo = v.findViewById(R.id.iv_logo);

        anim_rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // The animation starts as soon as the view is built, so the logo is already spinning when
        // the dialog appears.
        iv_logo.startAnimation(anim_rotate);

        return v;
    }
}
