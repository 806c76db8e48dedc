/*
 * Registers a subcomponent that injects members into WalletConfirmationActivity. Naming it in
 * @Module(subcomponents) lets the parent component construct it through the nested builder.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.checkout.WalletConfirmationActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = WalletConfirmationModule.WalletConfirmationSubcomponent.class)
public abstract class WalletConfirmationModule {

    @Subcomponent()
    public interface WalletConfirmationSubcomponent extends AndroidInjector<WalletConfirmationActivity> {

        /**
         * The inherited AndroidInjector.Builder receives the activity instance that the
         * subcomponent then injects.
         */
        @Subcomponent.Builder
        abstract class WalletConfirmationSubcomponentBuilder extends AndroidInjector.Builder<WalletConfirmationActivity> {
        }
    }

}
