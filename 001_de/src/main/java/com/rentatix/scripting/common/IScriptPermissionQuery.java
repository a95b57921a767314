/*
 * Callback that decides whether a script file may run, answering with one of the four codes below.
 */
package com.rentatix.scripting.common;

import java.io.File;

public interface IScriptPermissionQuery {

  public static final int BLOCK_SCRIPT = 0;

  public static final int EXECUTE_SCRIPT = 1;

  public static final int ALWAYS_EXECUTE_SCRIPT = 2;

  public static final int ALWAYS_EXECUTE_ANY_SCRIPT = 3;

  public int queryExecution(File file);
}
