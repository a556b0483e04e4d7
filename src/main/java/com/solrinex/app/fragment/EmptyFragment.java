/*
 * Defines a memberless Fragment subclass that overrides nothing, so it provides no view.
 */
package com.solrinex.app.fragment;

import androidx.fragment.app.Fragment;

public class EmptyFragment extends Fragment
{
}
