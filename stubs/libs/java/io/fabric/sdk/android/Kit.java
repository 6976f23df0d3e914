// Stand-in for Fabric's kit base type: the type of the kits handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * Not generic here, unlike Fabric's Kit<Result>.
 */
public abstract class Kit {
}
