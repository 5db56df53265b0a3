/*
 * Builds three sliders whose raw progress of 0 to 200 is centred at 100. The shared Change base
 * subtracts the centre and forwards only user drags to the matching listener method. Reset moves
 * all sliders back to the centre without reporting them and asks the listener to restore the
 * image. Done closes the sheet and then asks the listener to save.
 */
package com.belvelio.sasa.post.business.photoeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvelio.sasa.post.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with the image adjustments: brightness, contrast and saturation sliders (-100 to
 * 100, 0 in the middle), a reset that puts back the unadjusted image, and done, which saves.
 */
public class PropertiesBSFragment extends BottomSheetDialogFragment {

    /**
     * Implemented by the editor; each slider method receives an offset from -100 to 100.
     */
    public interface OnPropertiesChangeListener {
        void onBrightnessChanged(int brightness);

        void onContrastChanged(int contrast);

        void onSaturationChanged(int saturation);

        /** Put back the image as it was before the adjustments. */
        void onBitmapChanged();

        /** justBack: save and leave; imagePath: the image being edited, if known. */
        void onSaveRequested(boolean justBack, String imagePath);
    }

    /**
     * Slider midpoint; the bars span 0 to 2 * CENTER.
     */
    private static final int CENTER = 100;
    private OnPropertiesChangeListener listener;

    public void setPropertiesChangeListener(OnPropertiesChangeListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
        SeekBar brightness = view.findViewById(R.id.sbBrightness);
        SeekBar contrast = view.findViewById(R.id.sbContrast);
        SeekBar saturation = view.findViewById(R.id.sbSaturation);
        for (SeekBar bar : new SeekBar[]{brightness, contrast, saturation}) {
            bar.setMax(2 * CENTER);
            // Every bar starts at the midpoint, which stands for no adjustment.
            bar.setProgress(CENTER);
        }
        brightness.setOnSeekBarChangeListener(new Change() {
            @Override
            void changed(int value) {
                // Change has already checked that listener is non-null before it calls changed.
                listener.onBrightnessChanged(value);
            }
        });
        contrast.setOnSeekBarChangeListener(new Change() {
            @Override
            void changed(int value) {
                listener.onContrastChanged(value);
            }
        });
        saturation.setOnSeekBarChangeListener(new Change() {
            @Override
            void changed(int value) {
                listener.onSaturationChanged(value);
            }
        });
        view.findViewById(R.id.tvPropertiesReset).setOnClickListener(v -> {
            for (SeekBar bar : new SeekBar[]{brightness, contrast, saturation}) {
                // These setProgress calls are not from the user, so Change reports nothing;
                // onBitmapChanged restores the image in place of three zero offsets.
                bar.setProgress(CENTER);
            }
            if (listener != null) {
                listener.onBitmapChanged();
            }
        });
        view.findViewById(R.id.tvPropertiesDone).setOnClickListener(v -> {
            // Dismisses first, then asks to save with justBack true and no image path.
            dismiss();
            if (listener != null) {
                listener.onSaveRequested(true, null);
            }
        });
        return view;
    }

    /** Reports user moves only, as a value from -100 to 100. */
    private abstract class Change implements SeekBar.OnSeekBarChangeListener {
        abstract void changed(int value);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic moves, such as the reset or the initial setProgress, are skipped;
            // dragging to 150 reports 50, and dragging to 0 reports -100.
            if (fromUser && listener != null) {
                changed(progress - CENTER);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
