/*
 * Displays one image resource passed as its argument by inflating a fixed layout and putting the
 * resource into its ImageView. The image is set only once the view has a width: if layout has not
 * happened yet, a one-shot layout listener sets the image on the first layout pass and then
 * removes itself. onDetach clears the image while the view still exists.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import jp.co.prineza.micenavi.R;

public class IntroductionFragment extends Fragment {

    private static final String ARG_IMAGE_RESOURCE = "imageResource";
    private static final String ARG_FILENAME = "fileName";
    private int mImageResource;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param imageResource Image for this fragment.
     * @return A new instance of fragment IntroductionFragment.
     */
    public static IntroductionFragment newInstance(int imageResource) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RESOURCE, imageResource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, mImageResource stays 0.
            mImageResource = arguments.getInt(ARG_IMAGE_RESOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.introduction_fragment_view, container, false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View contentView = getView();
        if (contentView != null) {
            final ImageView iv = contentView.findViewById(R.id.imageView);
            // A width of 0 means the view has not been laid out yet. The listener removes itself
            // after its first call, so later layout changes do not set the image again.
            if (iv.getWidth() != 0) {
                iv.setImageResource(mImageResource);
            } else {
                iv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        iv.setImageResource(mImageResource);
                        iv.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        View contentView = getView();
        if (contentView != null) {
            ImageView iv = contentView.findViewById(R.id.imageView);
            // Setting a null bitmap drops the image from the view on detach; nothing happens if
            // the view is already gone.
            if (iv != null) iv.setImageBitmap(null);
        }
    }
}
