/*
 * Maps an event number and its argument to a small status code through a fixed chain of checks;
 * for four excluded events it returns the argument itself.
 */
package com.dorviria.pipline.stats;

public class StatusCodeMapper {

    public static int mapStatusCode(int event, int arg) {
        int code = arg;
        // events 4352, 4353, 8448 and 8449 pass arg through unchanged
        if (event != 4352 && event != 4353 && event != 8448 && event != 8449) {
            // Matches events that have both bit 0x100 and bit 0x001 set, such as 12545. That event
            // maps arg 1 to 11 and arg 12 or 13 to 12, and every other match or arg gives 1.
            if ((event & 0x101) == 257) {
                if (event == 12545) {
                    if (arg == 1) {
                        code = 11;
                        return code;
                    }
                    if (arg == 12 || arg == 13) {
                        code = 12;
                        return code;
                    }
                }
                if (event == 8449) {
                    code = 10;
                } else {
                    code = 1;
                }
            } else if (16640 == event) {
                code = 2;
            } else if (37120 == event) {
                code = 3;
            } else if (20736 == event) {
                // 20736 gives 5 for arg 0 and 4 for any other arg; events matched nowhere in the
                // chain give 0.
                if (arg == 0) {
                    code = 5;
                } else {
                    code = 4;
                }
            } else if (event == 8448) {
                if (arg == -1) {
                    code = 7;
                } else {
                    code = 9;
                }
            } else {
                code = 0;
            }
        }

        return code;
    }

}
