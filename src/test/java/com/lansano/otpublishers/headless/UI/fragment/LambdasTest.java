/*
 * Checks two lambda classes against AndroidX lifecycle owners. StoreOwnerLambda must call its
 * producer on every invoke instead of keeping the first owner. CreationExtrasLambda must return
 * the owner's default creation extras when the owner offers defaults, and CreationExtras.Empty
 * otherwise.
 */
package com.lansano.otpublishers.headless.UI.fragment;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.LazyKt;

import static org.junit.Assert.*;

public class LambdasTest {

    /**
     * Owner that offers defaults; its extras field is one fixed instance, so the test can check
     * identity with assertSame.
     */
    private static class OwnerWithDefaults implements ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
        final CreationExtras extras = new MutableCreationExtras();

        @Override
        public ViewModelStore getViewModelStore() {
            return new ViewModelStore();
        }

        @Override
        public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
            return new ViewModelProvider.NewInstanceFactory();
        }

        @Override
        public CreationExtras getDefaultViewModelCreationExtras() {
            return extras;
        }
    }

    @Test
    public void storeOwnerLambdaAsksTheProducerOnEveryCall() {
        AtomicInteger calls = new AtomicInteger();
        // ViewModelStoreOwner has one abstract method, so a constructor reference implements it.
        ViewModelStoreOwner owner = ViewModelStore::new;
        StoreOwnerLambda lambda = new StoreOwnerLambda(() -> {
            calls.incrementAndGet();
            return owner;
        });

        assertSame(owner, lambda.invoke());
        assertSame(owner, lambda.invoke());
        // Two invokes and two producer calls show the result is not cached.
        assertEquals(2, calls.get());
    }

    @Test
    public void creationExtrasLambdaUsesTheOwnersDefaultsOrEmpty() {
        OwnerWithDefaults owner = new OwnerWithDefaults();
        assertSame(owner.extras, new CreationExtrasLambda(LazyKt.lazy(() -> owner)).invoke());

        // This owner lacks HasDefaultViewModelProviderFactory, so the empty extras are expected.
        ViewModelStoreOwner plainOwner = ViewModelStore::new;
        assertSame(CreationExtras.Empty.INSTANCE, new CreationExtrasLambda(LazyKt.lazy(() -> plainOwner)).invoke());
    }
}
