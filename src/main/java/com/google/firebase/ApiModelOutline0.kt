/*
 * Forwards calls to methods on Material components and Android platform classes, and builds or
 * casts a few platform objects. Each helper takes its target object as the first parameter, passes
 * the remaining arguments through unchanged and returns the callee's result. The object holds no
 * fields, so there is no shared state and no required call order between helpers. @JvmStatic lets
 * Java callers reach each helper as a plain static method, without going through the Kotlin object
 * instance. asRoutingChangedListener passes null through as null, but it throws ClassCastException
 * for any non-null object that does not implement AudioRouting.OnRoutingChangedListener.
 */
package com.google.firebase

import android.content.res.loader.ResourcesLoader
import android.media.AudioRouting
import android.media.RouteDiscoveryPreference
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.search.SearchBar
import com.google.android.material.textfield.TextInputLayout

/** Static helpers that call newer platform APIs on their behalf. */
object ApiModelOutline0 {
    /** Calls {@code com.google.android.material.appbar.AppBarLayout.setKeyboardNavigationCluster(boolean)}. */
    @JvmStatic
    fun setAppBarKeyboardNavigationCluster(receiver: AppBarLayout, isCluster: Boolean) = receiver.setKeyboardNavigationCluster(isCluster)
    
    /** Calls {@code com.google.android.material.bottomappbar.BottomAppBar.setOutlineAmbientShadowColor(int)}. */
    @JvmStatic
    fun setBottomAppBarAmbientShadowColor(receiver: BottomAppBar, color: Int) = receiver.setOutlineAmbientShadowColor(color)
    
    /** Calls {@code com.google.android.material.bottomappbar.BottomAppBar.setOutlineSpotShadowColor(int)}. */
    @JvmStatic
    fun setBottomAppBarSpotShadowColor(receiver: BottomAppBar, color: Int) = receiver.setOutlineSpotShadowColor(color)
    
    /** Calls {@code com.google.android.material.navigation.NavigationBarItemView.setDefaultFocusHighlightEnabled(boolean)}. */
    @JvmStatic
    fun setNavigationItemDefaultFocusHighlightEnabled(receiver: NavigationBarItemView, enabled: Boolean) = receiver.setDefaultFocusHighlightEnabled(enabled)
    
    /** Calls {@code com.google.android.material.search.SearchBar.setHandwritingBoundsOffsets(float, float, float, float)}. */
    @JvmStatic
    fun setSearchBarHandwritingBoundsOffsets(receiver: SearchBar, offsetLeft: Float, offsetTop: Float, offsetRight: Float, offsetBottom: Float) = receiver.setHandwritingBoundsOffsets(offsetLeft, offsetTop, offsetRight, offsetBottom)
    
    /** Calls {@code com.google.android.material.search.SearchBar.setHandwritingDelegatorCallback(Runnable)}. */
    @JvmStatic
    fun setSearchBarHandwritingDelegatorCallback(receiver: SearchBar, callback: Runnable?) = receiver.setHandwritingDelegatorCallback(callback)
    
    /** Calls {@code com.google.android.material.textfield.TextInputLayout.getAutofillId()}. */
    @JvmStatic
    fun getAutofillId(receiver: TextInputLayout, ): AutofillId? = receiver.getAutofillId()
    
    /** Calls {@code com.google.android.material.textfield.TextInputLayout.onProvideAutofillStructure(ViewStructure, int)}. */
    @JvmStatic
    fun provideTextInputAutofillStructure(receiver: TextInputLayout, structure: ViewStructure, flags: Int) = receiver.onProvideAutofillStructure(structure, flags)
    
    /** Calls {@code com.google.android.material.textfield.TextInputLayout.onProvideAutofillVirtualStructure(ViewStructure, int)}. */
    @JvmStatic
    fun provideTextInputAutofillVirtualStructure(receiver: TextInputLayout, structure: ViewStructure, flags: Int) = receiver.onProvideAutofillVirtualStructure(structure, flags)
    
    /** Creates a new {@code android.content.res.loader.ResourcesLoader}. */
    @JvmStatic
    fun newResourcesLoader() = ResourcesLoader()
    
    @JvmStatic
    fun noOp() {
    }
    
    /** Casts the given object to {@code android.media.AudioRouting.OnRoutingChangedListener}. */
    @JvmStatic
    fun asRoutingChangedListener(listener: Any?) = listener as AudioRouting.OnRoutingChangedListener?
    
    /** Creates a new {@code android.media.RouteDiscoveryPreference.Builder(List<String>, boolean)}. */
    @JvmStatic
    fun newRouteDiscoveryPreferenceBuilder(preferredFeatures: MutableList<String>, activeScan: Boolean) = RouteDiscoveryPreference.Builder(preferredFeatures, activeScan)
    
    @JvmStatic
    fun noOp2() {
    }
}
