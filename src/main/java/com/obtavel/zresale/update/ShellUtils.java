/*
 * Runs a chmod shell command with mode 777 on the given file path through Runtime.exec.
 */
package com.obtavel.zresale.update;

import java.io.IOException;

public class ShellUtils {


    public static void grantExecutePermission(String filePath){
        String command = "chmod 777 " + filePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            // The command is split on spaces into chmod, the mode and the path. The returned
            // Process is not waited on, so the mode may change after this method returns, and an
            // IOException is only printed.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
