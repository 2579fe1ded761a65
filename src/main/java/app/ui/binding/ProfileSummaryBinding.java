/*
 * Binds the profile summary layout: a toolbar plus twelve pairs of an item LinearLayout and a text
 * TextView, for descriptor, live-with, height, about, work profile, degree, religion, community,
 * smoke, drink, eating and workout. inflate creates the view tree and hands it to bind. bind looks
 * up all 25 views and either builds the binding through the private constructor or throws, naming
 * the first absent id. After that the object only holds references and never searches the tree
 * again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solodating.R;

/**
 * A view binding for views in profile_summary.xml.
 */
public final class ProfileSummaryBinding implements ViewBinding {
  /**
   * This is the view returned by getRoot as the binding's root.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found like the other views, by searching beneath the root rather than by position.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Item and text are looked up separately, so the binding does not depend on one being nested in
   * the other.
   */
  @NonNull
  public final LinearLayout descriptorItem;

  @NonNull
  public final TextView descriptorText;

  /**
   * Every pair keeps the same item-then-text order in the fields, the constructor and bind.
   */
  @NonNull
  public final LinearLayout liveWithItem;

  @NonNull
  public final TextView liveWithText;

  @NonNull
  public final LinearLayout heightItem;

  @NonNull
  public final TextView heightText;

  @NonNull
  public final LinearLayout aboutItem;

  @NonNull
  public final TextView aboutText;

  @NonNull
  public final LinearLayout workProfileItem;

  @NonNull
  public final TextView workProfileText;

  @NonNull
  public final LinearLayout degreeItem;

  @NonNull
  public final TextView degreeText;

  @NonNull
  public final LinearLayout religionItem;

  @NonNull
  public final TextView religionText;

  @NonNull
  public final LinearLayout communityItem;

  @NonNull
  public final TextView communityText;

  @NonNull
  public final LinearLayout smokeItem;

  @NonNull
  public final TextView smokeText;

  @NonNull
  public final LinearLayout drinkItem;

  @NonNull
  public final TextView drinkText;

  @NonNull
  public final LinearLayout eatingItem;

  @NonNull
  public final TextView eatingText;

  @NonNull
  public final LinearLayout workoutItem;

  @NonNull
  public final TextView workoutText;

  /**
   * Takes views that bind has already found and checked for null. bind is the only caller, so a
   * binding never holds an absent view.
   */
  private ProfileSummaryBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull LinearLayout descriptorItem, @NonNull TextView descriptorText, @NonNull LinearLayout liveWithItem, @NonNull TextView liveWithText, @NonNull LinearLayout heightItem, @NonNull TextView heightText, @NonNull LinearLayout aboutItem, @NonNull TextView aboutText, @NonNull LinearLayout workProfileItem, @NonNull TextView workProfileText, @NonNull LinearLayout degreeItem, @NonNull TextView degreeText, @NonNull LinearLayout religionItem, @NonNull TextView religionText, @NonNull LinearLayout communityItem, @NonNull TextView communityText, @NonNull LinearLayout smokeItem, @NonNull TextView smokeText, @NonNull LinearLayout drinkItem, @NonNull TextView drinkText, @NonNull LinearLayout eatingItem, @NonNull TextView eatingText, @NonNull LinearLayout workoutItem, @NonNull TextView workoutText) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.descriptorItem = descriptorItem;
    this.descriptorText = descriptorText;
    this.liveWithItem = liveWithItem;
    this.liveWithText = liveWithText;
    this.heightItem = heightItem;
    this.heightText = heightText;
    this.aboutItem = aboutItem;
    this.aboutText = aboutText;
    this.workProfileItem = workProfileItem;
    this.workProfileText = workProfileText;
    this.degreeItem = degreeItem;
    this.degreeText = degreeText;
    this.religionItem = religionItem;
    this.religionText = religionText;
    this.communityItem = communityItem;
    this.communityText = communityText;
    this.smokeItem = smokeItem;
    this.smokeText = smokeText;
    this.drinkItem = drinkItem;
    this.drinkText = drinkText;
    this.eatingItem = eatingItem;
    this.eatingText = eatingText;
    this.workoutItem = workoutItem;
    this.workoutText = workoutText;
  }

  /**
   * Fulfils ViewBinding with the narrower LinearLayout type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false, so the parent only supplies layout
    // params. The flag below decides attachment instead.
    View root = inflater.inflate(R.layout.profile_summary, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Even after attaching, bind still verifies all 25 views.
    return bind(root);
  }

  /**
   * Accepts a tree that was created elsewhere, as inflate does; nothing is inflated here.
   */
  @NonNull
  public static ProfileSummaryBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its id.
    int id;
    // The labeled block lets any failed lookup break out to the throw below, while a full run
    // returns from inside it.
    missingId: {
      // id is assigned before each lookup so that after a break it still holds the id that failed.
      // For example, if height_item is absent, id equals R.id.height_item when control reaches the
      // throw.
      id = R.id.toolbar;
      // findChildViewById searches the root's children and their descendants and returns null when
      // no view has the id.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      // Checking right after each lookup stops at the first gap, so the later views are never
      // searched.
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.descriptor_item;
      LinearLayout descriptorItem = ViewBindings.findChildViewById(rootView, id);
      if (descriptorItem == null) {
        break missingId;
      }

      id = R.id.descriptor_text;
      TextView descriptorText = ViewBindings.findChildViewById(rootView, id);
      if (descriptorText == null) {
        break missingId;
      }

      // Each step repeats the same pattern: set id, look up the view, break on null.
      id = R.id.live_with_item;
      LinearLayout liveWithItem = ViewBindings.findChildViewById(rootView, id);
      if (liveWithItem == null) {
        break missingId;
      }

      id = R.id.live_with_text;
      TextView liveWithText = ViewBindings.findChildViewById(rootView, id);
      if (liveWithText == null) {
        break missingId;
      }

      // If both height views are absent, height_item is reported, because it is searched first.
      id = R.id.height_item;
      LinearLayout heightItem = ViewBindings.findChildViewById(rootView, id);
      if (heightItem == null) {
        break missingId;
      }

      id = R.id.height_text;
      TextView heightText = ViewBindings.findChildViewById(rootView, id);
      if (heightText == null) {
        break missingId;
      }

      id = R.id.about_item;
      LinearLayout aboutItem = ViewBindings.findChildViewById(rootView, id);
      if (aboutItem == null) {
        break missingId;
      }

      id = R.id.about_text;
      TextView aboutText = ViewBindings.findChildViewById(rootView, id);
      if (aboutText == null) {
        break missingId;
      }

      id = R.id.work_profile_item;
      LinearLayout workProfileItem = ViewBindings.findChildViewById(rootView, id);
      if (workProfileItem == null) {
        break missingId;
      }

      id = R.id.work_profile_text;
      TextView workProfileText = ViewBindings.findChildViewById(rootView, id);
      if (workProfileText == null) {
        break missingId;
      }

      id = R.id.degree_item;
      LinearLayout degreeItem = ViewBindings.findChildViewById(rootView, id);
      if (degreeItem == null) {
        break missingId;
      }

      id = R.id.degree_text;
      TextView degreeText = ViewBindings.findChildViewById(rootView, id);
      if (degreeText == null) {
        break missingId;
      }

      id = R.id.religion_item;
      LinearLayout religionItem = ViewBindings.findChildViewById(rootView, id);
      if (religionItem == null) {
        break missingId;
      }

      id = R.id.religion_text;
      TextView religionText = ViewBindings.findChildViewById(rootView, id);
      if (religionText == null) {
        break missingId;
      }

      id = R.id.community_item;
      LinearLayout communityItem = ViewBindings.findChildViewById(rootView, id);
      if (communityItem == null) {
        break missingId;
      }

      id = R.id.community_text;
      TextView communityText = ViewBindings.findChildViewById(rootView, id);
      if (communityText == null) {
        break missingId;
      }

      // The smoke, drink, eating and workout pairs follow the same pattern. Their order here only
      // decides which id is reported.
      id = R.id.smoke_item;
      LinearLayout smokeItem = ViewBindings.findChildViewById(rootView, id);
      if (smokeItem == null) {
        break missingId;
      }

      id = R.id.smoke_text;
      TextView smokeText = ViewBindings.findChildViewById(rootView, id);
      if (smokeText == null) {
        break missingId;
      }

      id = R.id.drink_item;
      LinearLayout drinkItem = ViewBindings.findChildViewById(rootView, id);
      if (drinkItem == null) {
        break missingId;
      }

      id = R.id.drink_text;
      TextView drinkText = ViewBindings.findChildViewById(rootView, id);
      if (drinkText == null) {
        break missingId;
      }

      id = R.id.eating_item;
      LinearLayout eatingItem = ViewBindings.findChildViewById(rootView, id);
      if (eatingItem == null) {
        break missingId;
      }

      id = R.id.eating_text;
      TextView eatingText = ViewBindings.findChildViewById(rootView, id);
      if (eatingText == null) {
        break missingId;
      }

      id = R.id.workout_item;
      LinearLayout workoutItem = ViewBindings.findChildViewById(rootView, id);
      if (workoutItem == null) {
        break missingId;
      }

      // This is the last lookup; getting past it means all 25 views exist.
      id = R.id.workout_text;
      TextView workoutText = ViewBindings.findChildViewById(rootView, id);
      if (workoutText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout,
      // even when every child was found.
      return new ProfileSummaryBinding((LinearLayout) rootView, toolbar, descriptorItem, descriptorText, liveWithItem, liveWithText, heightItem, heightText, aboutItem, aboutText, workProfileItem, workProfileText, degreeItem, degreeText, religionItem, religionText, communityItem, communityText, smokeItem, smokeText, drinkItem, drinkText, eatingItem, eatingText, workoutItem, workoutText);
    }
    // getResourceName gives the failing id in its full package:type/name form, so the message
    // names the view, for example ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
