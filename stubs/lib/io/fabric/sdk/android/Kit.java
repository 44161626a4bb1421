// Stand-in for Fabric's Kit (the library is not served): the base of what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
