/*
 * Fragment subclass with no members, keeping every default Fragment behaviour.
 */
package app.ui;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment {
}
