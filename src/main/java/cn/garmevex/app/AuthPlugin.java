package cn.garmevex.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

/** The app's plugin for native input. */
@CapacitorPlugin(name = "Auth")
public class AuthPlugin extends Plugin {}
