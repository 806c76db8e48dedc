/*
 * Registers a subcomponent that injects members into WaitForMobileConfigActivity. Naming it in
 * @Module(subcomponents) lets the parent component construct it through the nested builder.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = WaitForMobileConfigModule.WaitForMobileConfigSubcomponent.class)
public abstract class WaitForMobileConfigModule {

    @Subcomponent()
    public interface WaitForMobileConfigSubcomponent extends AndroidInjector<WaitForMobileConfigActivity> {

        /**
         * The inherited AndroidInjector.Builder supplies the activity instance before the
         * subcomponent is built.
         */
        @Subcomponent.Builder
        abstract class WaitForMobileConfigSubcomponentBuilder extends AndroidInjector.Builder<WaitForMobileConfigActivity> {
        }
    }

}
