package com.ixlalix.operations.bundle.instance;

import android.app.Activity;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import com.ixlalix.operations.api.EntityApi;
import com.ixlalix.operations.component.ComponentCallStack;
import com.ixlalix.operations.component.ComponentInstance;
import com.ixlalix.operations.component.ComponentInstanceListener;
import com.ixlalix.operations.component.FlowComponent;
import com.ixlalix.operations.component2.BundleDescriptor;
import com.ixlalix.operations.component2.CallTargetType;
import com.ixlalix.operations.component2.Component;
import com.ixlalix.operations.component2.ComponentGroup;
import com.ixlalix.operations.component2.ComponentRecord;
import com.ixlalix.operations.component2.ComponentType;
import com.ixlalix.operations.component2.LogDestination;
import com.ixlalix.operations.component2.NamedComponents;
import com.ixlalix.operations.component2.SyncListener;
import com.ixlalix.operations.component2.TargetTrigger;
import com.ixlalix.operations.component2.ValueMap;
import com.ixlalix.operations.component2.ValueEntry;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.ActivityHooks;
import com.ixlalix.operations.core.BackPressHandler;
import com.ixlalix.operations.core.UserProfileProvider;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.LogTags;
import com.ixlalix.operations.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specific component instance for bundle flows. It provides access to the current bundle
 * for user profile and back press handling.
 *
 */
public class BundleFlowInstance extends FlowComponent implements SyncListener, ComponentInstanceListener, ActivityHooks, BackPressHandler, UserProfileProvider {
  /**
   * Every lookup, context and instance creation is forwarded to this manager.
   */
  private BundleManager delegate;

  public BundleFlowInstance( AppManager context, Integer applicationId, String bundleName, String bundleInstanceKey, ComponentGroup group, BundleManager delegate ) {
    super( context, applicationId, bundleName, bundleInstanceKey, ComponentType.BUNDLEFLOW, group );
    // This log goes to the console only, not to remote log destinations.
    LogUtil.debug( LogTags.tagsOf( "BundleManager" ), "creating instance BundleFlowInstance(applicationId=" + applicationId + ", bundlename=" + bundleName + ", bundleInstanceKey=" + bundleInstanceKey + ")", LogDestination.CONSOLE_ONLY, BundleFlowInstance.class );
    this.delegate = delegate;
  }

  @Override
  public Component createComponentInstance( Integer applicationId, String componentType, NamedComponents namedComponent ) {
    return delegate.getTargetComponent( applicationId, componentType, namedComponent );
  }

  @Override
  public ValueMap createContext( Integer applicationId, String requestedKeys, String relatedBundle ) {
    // combine parent context and layers
    Map<String,ValueEntry> tmp = new HashMap<>();
    // add parent values
    ValueMap pMap = delegate.getContextForComponent( applicationId, requestedKeys, relatedBundle );
    if ( pMap != null ) {
      for ( Map.Entry<String,ValueEntry> entry : pMap.getValues().entrySet() ) {
        tmp.put( entry.getKey(), entry.getValue() );
      }
    }
    // add our own values
    ValueMap cMap = super.buildConfiguration();
    if ( cMap != null ) {
      for ( Map.Entry<String,ValueEntry> entry : cMap.getValues().entrySet() ) {
        tmp.put( entry.getKey(), entry.getValue() );
      }
    }

    return new ValueMap( tmp );
  }

  @Override
  public List<NamedComponents> filterListeners( List<NamedComponents> allListeners, Map<String, Object> actualContext ) {
    return delegate.filterListenersByContext( allListeners, actualContext );
  }

  @Override
  public String bundleOf( String componentType ) {
    // The component type is used unchanged as the bundle name.
    return componentType;
  }

  @Override
  public String moduleOf( String componentName ) {
    // Bundle flows report no module for any component.
    return null;
  }

  @Override
  public NamedComponents findTargetListener( Integer applicationId, String componentType, String listenerType, String triggeredBundle ) {
    return delegate.findTargetListener( applicationId, componentType, listenerType, triggeredBundle );
  }

  @Override
  public List<NamedComponents> findListeners( Integer applicationId, String componentType, String listenerType ) {
    return delegate.findListeners( applicationId, componentType, listenerType );
  }

  @Override
  public void registerTargets() {
    // start target components
    try {
      // iterate through all steps (our child components)
      if ( steps != null && steps.size() > 0 ) {
        for ( Map.Entry<String, ComponentRecord> entry : steps.entrySet() ) {
          String componentIdentifier = entry.getKey();
          TargetTrigger childComponent = entry.getValue().getTarget();
          String callTarget = childComponent.getCallTarget();
          String callBundle = childComponent.getCallBundle();
          // Steps without a call target and without a call bundle are skipped, not resolved.
          if ( ( callTarget == null ) && ( callBundle == null ) ) {
            continue;
          }
          CallTargetType callType = CallTargetType.resolve( callTarget, callBundle );
          EntityApi entityApi = context.getDataAccess().getBundleStore();
          // Only CALLCOMPONENT and CALLTARGET start anything. Any other resolved type leaves the
          // step unregistered.
          switch ( callType ) {
            case CALLCOMPONENT:
              // call named component
              BundleDescriptor targetDescriptor = entityApi.getBundle( applicationId, childComponent.getCallBundle() );
              // The instance key combines the step identifier with the bundle name, so one bundle
              // called from two steps gets two instances.
              delegate.ensureComponent( targetDescriptor, ComponentInstance.buildComponentInstanceKey( componentIdentifier, targetDescriptor.getBundleName() ), instancesByKey );
              break;
            case CALLTARGET:
              // call target, resolve all matching targets named components
              // get all components
              List<NamedComponents> components = entityApi.getBundleItems( applicationId, callTarget );
              if ( components != null ) {
                for ( NamedComponents namedComponent : components ) {
                  // This assumes the manager returns a BundleDescriptor for named components. Any
                  // other type throws ClassCastException, which ends registration like a ClientException.
                  BundleDescriptor targetComponent = (BundleDescriptor)delegate.getTargetComponent( applicationId, null, namedComponent );
                  delegate.ensureComponent( targetComponent, ComponentInstance.buildComponentInstanceKey( componentIdentifier, targetComponent.getBundleName() ), instancesByKey );
                }
              }
              break;
          }
        }
      }
    } catch ( Exception ex ) {
      // A ClientException (thrown unchecked by the manager) in any step stops registration of all later steps. It is only printed,
      // and callers are not told.
      ex.printStackTrace();
    }
  }

  /**
   * Look up a component through the bundle manager
   *
   * @param applicationId id of the application
   * @param componentType type of component to return
   * @param filterContext context to filter components
   * @return the requested component
   */
  @Override
  public Component findComponent(  Integer applicationId, String componentType, String filterContext ) {
    return delegate.findComponent( applicationId, componentType, filterContext );
  }

  @Override
  public ComponentInstance createChildInstance( Component child, String instanceKey, String appTag, String componentType,
                                                ValueMap configurationData, Map<String,Object> dataContext,
                                                ComponentCallStack requestedKeys, Map<Integer, Map<String, ComponentInstance>> instanceContext ) {
    return delegate.startComponentInstance( child, instanceKey, appTag, componentType, configurationData, dataContext, requestedKeys, instanceContext );
  }

  /**
   * Called when a component indicated that it is done
   */
  @Override
  public void onDone() {
    // Events are dropped when no component is active or the active one is not a SyncListener.
    if ( ( activeComponent != null ) && ( activeComponent instanceof SyncListener ) ) {
      // Pass the event to the active component when it expects events
      ( (SyncListener)activeComponent ).onDone();
    }
  }

  /**
   * Override to supply a user profile when requested
   *
   * @return the active component
   */
  @Override
  public BundleInstance getCurrentBundleInstance() {
    // The result may be null when there is no active component to convert.
    return delegate.toReactComponent( activeComponent );
  }

  @Override
  public void setAttribute( String attributeName, Object attributeValue ) throws ClientException {
    // pass the attribute to the active bundle, if there is one
    BundleInstance componentInstance = delegate.toReactComponent( activeComponent );
    if ( componentInstance != null ) componentInstance.setAttribute( attributeName, attributeValue );
  }

  @Override
  public void onPause( Activity activity ) {
    BundleInstance componentInstance = delegate.toReactComponent( activeComponent );
    if ( componentInstance != null ) componentInstance.onPause( activity );
  }

  @Override
  public void onResume( Activity activity, DefaultHardwareBackBtnHandler handler ) {
    BundleInstance componentInstance = delegate.toReactComponent( activeComponent );
    if ( componentInstance != null ) componentInstance.onResume( activity, handler );
  }

  @Override
  public void onDestroy( Activity activity ) {
    BundleInstance componentInstance = delegate.toReactComponent( activeComponent );
    if ( componentInstance != null ) componentInstance.onDestroy( activity );
  }

  @Override
  public boolean handleBackPress() {
    // return the result of the supervisor activity if the supervisor has this method
    BackPressHandler componentInstance = delegate.toReactComponent( activeComponent );
    // This returns false when the active component converts to nothing.
    return ( componentInstance == null ? false : componentInstance.handleBackPress() );
  }

  @Override
  public boolean onKeyUp( int keyCode, KeyEvent event ) {
    // return the result of the supervisor activity if the supervisor has this method
    BackPressHandler componentInstance = delegate.toReactComponent( activeComponent );
    // Key events are reported as unhandled (false) when the active component converts to nothing.
    return ( componentInstance == null ? false : componentInstance.onKeyUp( keyCode, event ) );
  }
}
