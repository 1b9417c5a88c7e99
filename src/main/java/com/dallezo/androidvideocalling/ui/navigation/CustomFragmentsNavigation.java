/*
 * Keeps its own back stack of fragments for one container view of an activity, alongside the
 * FragmentManager. Each pushed fragment gets a tag made of its class name, a separator and a
 * counter value. A list of tags and a list of argument bundles grow and shrink together, index for
 * index. put pushes a fragment, back pops one and reveals the one below, replaceCurrentWith swaps
 * the top entry, and removeAll clears the stack entirely or down to its first entry. save and
 * restore carry both lists and the counter across activity recreation, so a fragment the manager
 * no longer holds can be rebuilt from its tag and stored arguments.
 */
package com.dallezo.androidvideocalling.ui.navigation;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFragmentsNavigation {
    private static final String LAST_FRAGMENT_UID = "last_fragment_uid";
    private static final String BACK_STACK_TAGS = "back_stack_tags";
    private static final String BACK_STACK_ARGS = "back_stack_args";
    /**
     * Splits a tag into class name and counter. back() splits on a literal "#", so the two must
     * stay the same.
     */
    public static final String FRAGMENT_TAG_SEPARATOR = "#";
    private static final Logger LOG = LoggerFactory.getLogger(CustomFragmentsNavigation.class);

    private final AppCompatActivity activity;
    private final int containerViewId;
    /**
     * Counter used as the tag suffix. It only increases and is restored from saved state, so tags
     * made after recreation do not collide with restored ones.
     */
    private int lastFragmentUID = 0;

    /**
     * Entry i of the argument list belongs to tag i. Every method that adds, sets or removes an
     * entry in one list does the same in the other.
     */
    private ArrayList<String> backStackTags = new ArrayList<>();
    private ArrayList<Bundle> backStackFragmentsArguments = new ArrayList<>();

    public CustomFragmentsNavigation(AppCompatActivity activity,
                                     @IdRes int containerViewId,
                                     Bundle savedInstanceState) {
        this.activity = activity;
        this.containerViewId = containerViewId;

        // Restoring here makes the previous stack available before the first put.
        if (savedInstanceState != null) {
            restore(savedInstanceState);
        }
    }

    /**
     * Saves navigation state into savedInstanceState.
     *
     * @param savedInstanceState is used for saving navigation state
     */
    public void save(Bundle savedInstanceState) {
        LOG.debug("save()");
        savedInstanceState.putStringArrayList(BACK_STACK_TAGS, backStackTags);
        savedInstanceState.putParcelableArrayList(BACK_STACK_ARGS, backStackFragmentsArguments);
        savedInstanceState.putInt(LAST_FRAGMENT_UID, lastFragmentUID);
    }

    /**
     * Restores navigation state from savedInstanceState.
     *
     * @param savedInstanceState is used for restoring navigation state
     */
    public void restore(Bundle savedInstanceState) {
        LOG.debug("restore()");
        // A missing key keeps the current list, which is empty on a new instance. The counter
        // falls back to 0.
        ArrayList<String> navStack = savedInstanceState.getStringArrayList(BACK_STACK_TAGS);
        if (navStack != null) {
            backStackTags = navStack;
        }
        ArrayList<Bundle> navStackArgs = savedInstanceState.getParcelableArrayList(BACK_STACK_ARGS);
        if (navStackArgs != null) {
            backStackFragmentsArguments = navStackArgs;
        }
        lastFragmentUID = savedInstanceState.getInt(LAST_FRAGMENT_UID, 0);
    }

    /**
     * Shows fragment and hides or detaches fragment which was on top.
     *
     * @param fragmentClass - fragment that will be opened.
     */
    public void put(Class<? extends Fragment> fragmentClass, @Nullable Bundle new_args) {
        Fragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            // Any instantiation failure becomes this exception, carrying only the message.
            throw new IllegalStateException("All fragments should have public argument-less constructor");
        }
        put(fragment, new_args);
    }

    /**
     * Shows fragment and hides or detaches fragment which was on top.
     *
     * @param fragment - fragment that will be opened.
     */
    public void put(Fragment fragment, @Nullable Bundle new_args) {
        fragment.setArguments(new_args);

        FragmentManager fm = activity.getSupportFragmentManager();
        // Runs transactions that are committed but still pending, so findFragmentByTag can see
        // fragments from earlier calls whose commit has not run yet.
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();

        if (!backStackTags.isEmpty()) {
            Fragment prevFragment = fm.findFragmentByTag(backStackTags.get(backStackTags.size() - 1));
            // The covered top fragment is only hidden, keeping its view, when it is a
            // BackStackFragment that declines detaching. Any other fragment that is found is
            // detached, and a tag with no fragment is skipped.
            if (prevFragment instanceof BackStackFragment && !((BackStackFragment) prevFragment).shouldDetachOnHide()) {
                BackStackFragment prevBackStackFragment = (BackStackFragment) prevFragment;
                LOG.debug("put(): hide " + prevFragment.getTag());
                ft.hide(prevFragment);
                prevBackStackFragment.onVisibilityChanged(false);
            } else if (prevFragment != null) {
                LOG.debug("put(): detach " + prevFragment.getTag());
                ft.detach(prevFragment);
            }
        }

        // For example, with the counter at 3 this gives "com.x.HomeFragment#3" and moves the
        // counter to 4.
        String nextTag = genFragmentTag(fragment.getClass());
        LOG.debug("put(): add " + nextTag);
        ft.add(containerViewId, fragment, nextTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
        // commit() is asynchronous, but the tag is recorded right away, so the next call already
        // sees this entry as the top.
        backStackTags.add(nextTag);

        // Null arguments are stored as an empty Bundle, so a fragment rebuilt in back() always
        // gets a non-null bundle.
        if (new_args == null) {
            new_args = new Bundle();
        }
        backStackFragmentsArguments.add(new_args);
    }

    /**
     * Hides current fragment and shows previous fragment.
     */
    public boolean back() {
        return back(false);
    }
    /**
     * Hides current fragment and shows previous fragment.
     * @param handleBackButton true if the last remaining fragment may be removed as well
     */
    public boolean back(boolean handleBackButton) {
        // Fewer than two entries returns false unless handleBackButton is set. With it set, a
        // single entry can be popped, leaving the stack empty. An empty stack always returns
        // false.
        if (backStackTags.size() < 2) {
            if (!handleBackButton) {
                return false;
            } else if (backStackTags.isEmpty()) {
                return false;
            }
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment currentFragment = fm.findFragmentByTag(backStackTags.get(backStackTags.size() - 1));

        // let fragment handle back press first
        if (currentFragment instanceof BackStackFragment) {
            BackStackFragment backStackFragment = (BackStackFragment) currentFragment;
            // A fragment that consumes the press leaves the stack unchanged, and the transaction
            // that was begun is never committed.
            if (backStackFragment.handleBackPress()) {
                return true;
            }
        }

        // remove current fragment
        if (currentFragment != null) {
            LOG.debug("back(): remove " + currentFragment.getTag());
            ft.remove(currentFragment);
        }
        // The entry is popped even when the manager had no fragment for it.
        backStackTags.remove(backStackTags.size() - 1);
        backStackFragmentsArguments.remove(backStackFragmentsArguments.size() - 1);

        if (!backStackTags.isEmpty()) {
            // show or attach next fragment
            String nextFragmentTag = backStackTags.get(backStackTags.size() - 1);
            Fragment nextFragment = fm.findFragmentByTag(nextFragmentTag);
            if (nextFragment != null) {
                // Undoes what put did when covering this fragment: it is shown if it could have
                // been hidden, and attached otherwise.
                if (nextFragment instanceof BackStackFragment && !((BackStackFragment) nextFragment).shouldDetachOnHide()) {
                    BackStackFragment nextBackStackFragment = (BackStackFragment) nextFragment;
                    LOG.debug("back(): show " + nextFragment.getTag());
                    ft.show(nextFragment);
                    nextBackStackFragment.onVisibilityChanged(true);
                } else {
                    LOG.debug("back(): attach " + nextFragment.getTag());
                    ft.attach(nextFragment);
                }
            } else {
                // recreate fragment with same tag
                try {
                    // class name is the first part of fragment tag, see genFragmentTag()
                    Class<?> clazz = Class.forName(nextFragmentTag.split("#")[0]);
                    // The manager has no fragment under this tag, so a new instance is built from
                    // the class name in the tag. It is added under the same tag with the arguments
                    // stored for that entry.
                    nextFragment = (Fragment) clazz.newInstance();
                    nextFragment.setArguments(backStackFragmentsArguments.get(backStackFragmentsArguments.size() - 1));
                    LOG.debug("back(): add " + nextFragmentTag);
                    ft.add(containerViewId, nextFragment, nextFragmentTag);
                } catch (Exception e) {
                    throw new IllegalStateException("All fragments should have public argument-less constructor");
                }
            }
        }

        // A single transaction carries both the removal and the reveal. Reaching this point always
        // returns true.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commit();
        return true;
    }

    /**
     * Does nothing when the stack is empty or the activity is finishing. Unlike put, the old top
     * is removed rather than hidden, the stack size is unchanged, and the new tag still uses up a
     * counter value.
     */
    public void replaceCurrentWith(Fragment fragment, @Nullable Bundle new_args) {
        if (backStackTags.isEmpty()) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        fragment.setArguments(new_args);

        FragmentManager fm = activity.getSupportFragmentManager();
        fm.executePendingTransactions();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment currentFragment = fm.findFragmentByTag(backStackTags.get(backStackTags.size() - 1));

        String nextTag = genFragmentTag(fragment.getClass());
        if (currentFragment != null) {
            LOG.debug("replaceCurrentWith(): remove " + currentFragment.getTag());
            ft.remove(currentFragment);
        }
        LOG.debug("replaceCurrentWith(): add " + nextTag);
        ft.add(containerViewId, fragment, nextTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
        backStackTags.set(backStackTags.size() - 1, nextTag);

        if (new_args == null) {
            new_args = new Bundle();
        }
        backStackFragmentsArguments.set(backStackFragmentsArguments.size() - 1, new_args);
    }

    private String genFragmentTag(Class<? extends Fragment> clazz) {
        // Post-increment: the tag uses the current value, and the counter then moves on.
        return clazz.getName() + FRAGMENT_TAG_SEPARATOR + lastFragmentUID++;
    }

    /**
     * Checks is fragment already opened or not.
     *
     * @param fragmentClass - the class of fragment, which we want to check
     * @return true if fragment is already opened, otherwise false
     */
    public boolean isOpened(Class<? extends Fragment> fragmentClass) {
        // Only the first entry from the bottom whose class matches is checked. The result is true
        // only if its fragment exists and is not detached, so a hidden fragment counts as opened.
        // Later entries of the same class are ignored because of the break.
        FragmentManager fm = activity.getSupportFragmentManager();
        String fragmentName = fragmentClass.getName();

        for (int i = 0; i < backStackTags.size(); i++) {
            String tag = backStackTags.get(i);
            if (fragmentName.equals(tag.split(FRAGMENT_TAG_SEPARATOR)[0])) {
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null && !fragment.isDetached()) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public boolean isBackStackEmpty() {
        return backStackTags.isEmpty();
    }

    public int getBackStackSize() {
        return backStackTags.size();
    }

    @Nullable
    public <T extends Fragment> T findFragment(Class<T> fragmentClass, boolean shouldFindDetached) {
        // The first matching entry from the bottom decides the result. It returns null if the
        // manager lacks that fragment, or if the fragment is detached and shouldFindDetached is
        // false. The cast relies on the class name in the tag matching T.
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.executePendingTransactions();
        String fragmentName = fragmentClass.getName();
        for (int i = 0; i < backStackTags.size(); i++) {
            String tag = backStackTags.get(i);
            if (fragmentName.equals(tag.split(FRAGMENT_TAG_SEPARATOR)[0])) {
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment == null) {
                    return null;
                } else if (fragment.isDetached() && !shouldFindDetached) {
                    return null;
                } else {
                    return (T) fragment;
                }
            }
        }
        return null;
    }


    /**
     * Removes all fragments from fragmentManager and clears stack.
     *
     * @param doLeaveFirst true if should leave the first fragment in back stack
     */
    public void removeAll(boolean doLeaveFirst) {
        if (backStackTags.isEmpty()) {
            return;
        }
        if (doLeaveFirst && backStackTags.size() == 1) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        fm.executePendingTransactions();
        // Walks from the top down to index 1 or 0, each removal in its own transaction. Removing
        // from the end keeps lower indexes valid. For example, 4 entries with doLeaveFirst removes
        // indexes 3, 2 and 1 and keeps 0.
        for (int i = backStackTags.size() - 1; i >= (doLeaveFirst ? 1 : 0); i--) {
            String fragmentTag = backStackTags.get(i);
            Fragment fragment = fm.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                LOG.debug("removeAll(): remove " + fragmentTag);
                fm.beginTransaction().remove(fragment).commit();
            }
            backStackTags.remove(i);
            backStackFragmentsArguments.remove(i);
        }

        // The remaining first entry is revealed the way back() would reveal it.
        // onVisibilityChanged(true) fires only if the fragment was actually hidden.
        if (doLeaveFirst && !backStackTags.isEmpty()) {
            String nextFragmentTag = backStackTags.get(0);
            Fragment nextFragment = fm.findFragmentByTag(nextFragmentTag);
            if (nextFragment instanceof BackStackFragment && !((BackStackFragment) nextFragment).shouldDetachOnHide()) {
                BackStackFragment nextBackStackFragment = (BackStackFragment) nextFragment;
                if (nextFragment.isHidden()) {
                    LOG.debug("removeAll(): show " + nextFragment.getTag());
                    fm.beginTransaction().show(nextFragment).commit();
                    nextBackStackFragment.onVisibilityChanged(true);
                }
            } else if (nextFragment != null && nextFragment.isDetached()) {
                LOG.debug("removeAll(): attach " + nextFragment.getTag());
                fm.beginTransaction().attach(nextFragment).commit();
            }
        }
    }

    /**
     * Contract for stack fragments. handleBackPress returning true consumes the press,
     * shouldDetachOnHide chooses detach over hide when covered, and onVisibilityChanged is called
     * only on the hide/show path, never on detach/attach.
     */
    public interface BackStackFragment {
        // true if handles back press
        boolean handleBackPress();

        boolean shouldDetachOnHide();

        void onVisibilityChanged(boolean isVisible);
    }

}
