/*
 * Makes one WalletSupport for the component, built the first time it is requested.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.v2.WalletSupport;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ConsumerModule {

    @Singleton
    @Provides
    public WalletSupport provideConsumerRegistry() {
        return new WalletSupport();
    }

}
