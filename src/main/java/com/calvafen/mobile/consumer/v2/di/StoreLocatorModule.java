/*
 * Registers a subcomponent that performs member injection into StoreLocatorFragment. Listing it in
 * @Module(subcomponents) lets a component that installs this module create that subcomponent
 * through its builder.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.store.StoreLocatorFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = StoreLocatorModule.StoreLocatorSubcomponent.class)
public abstract class StoreLocatorModule {

    @Subcomponent()
    public interface StoreLocatorSubcomponent extends AndroidInjector<StoreLocatorFragment> {

        /**
         * Builder type that Dagger fills in for the subcomponent; the fragment instance is given
         * to it via AndroidInjector.Builder.
         */
        @Subcomponent.Builder
        public abstract class StoreLocatorSubcomponentBuilder extends AndroidInjector.Builder<StoreLocatorFragment> {
        }

    }


}
