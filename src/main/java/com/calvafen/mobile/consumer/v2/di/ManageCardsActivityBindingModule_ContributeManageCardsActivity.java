/*
 * Attaches a ManageCardsActivity subcomponent to this Dagger module; the subcomponent inherits its
 * parent's bindings and uses them to fill the activity's @Inject members.
 */
package com.calvafen.mobile.consumer.v2.di;

import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = ManageCardsActivityBindingModule_ContributeManageCardsActivity.ManageCardsActivitySubcomponent.class)
public abstract class ManageCardsActivityBindingModule_ContributeManageCardsActivity {
  /**
   * Private constructor on an abstract class: it is only an annotation holder.
   */
  private ManageCardsActivityBindingModule_ContributeManageCardsActivity() {}

  @Subcomponent
  public interface ManageCardsActivitySubcomponent extends AndroidInjector<ManageCardsActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ManageCardsActivity> {}
  }
}
