/*
 * Makes one CardIoWrapper for the component, built with its no-argument constructor the first time
 * it is requested.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.account.CardIoWrapper;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AccountModule {

    @Singleton
    @Provides
    public CardIoWrapper provideAccountManager() {
        return new CardIoWrapper();
    }

}
