package app.livechat.ui;

import androidx.fragment.app.Fragment;

/** The fragment the live player is built on. */
public abstract class LiveBaseFragment extends Fragment {
}
