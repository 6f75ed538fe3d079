package cn.garmevex.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

/** Registered by MainActivity so the page finds the HeliUpdater plugin; it has no methods yet. */
@CapacitorPlugin(name = "HeliUpdater")
public class HeliUpdaterPlugin extends Plugin {}
