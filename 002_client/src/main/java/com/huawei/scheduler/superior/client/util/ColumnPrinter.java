/*
 * Prints fixed-width, left-aligned text tables. Each static print method turns a list of web
 * service objects into rows of strings. It declares the column titles with minimum widths on a
 * Builder and commits the rows, which widens each column to fit its longest cell. It then builds a
 * ColumnPrinter and calls printTable. Widths are frozen into the format string at build time, so
 * columns must be added and data committed before build. Every row must have exactly one cell per
 * title.
 */
package com.huawei.scheduler.superior.client.util;

import com.huawei.scheduler.superior.common.webservice.WSApplications;
import com.huawei.scheduler.superior.common.webservice.WSPolicies;
import com.huawei.scheduler.superior.common.webservice.WSQueues;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools;
import com.huawei.scheduler.superior.common.webservice.WSResourceZones;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnPrinter {
    private List<String> titles;

    private PrintStream out;

    /**
     * Holds one "%-<width>s" specifier per title, in title order; for example, "%-10s%-22s%-22s"
     * for the short policy table.
     */
    private String formatStr;

    private List<List<String>> data;

    /**
     * A missing total or available resource prints as an empty cell, not "null".
     */
    public static void printResourcePoolTable(final List<WSResourcePools.WSResourcePool> pools) {
        Builder builder = new Builder().addColumn("NAME", 11).addColumn(
            "NUMBER_MEMBER", 18).addColumn("TOTAL_RESOURCE", 23).addColumn(
            "AVAILABLE_RESOURCE", 23);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (WSResourcePools.WSResourcePool pool : pools) {
            List<String> row = new ArrayList<String>();
            row.add(pool.getName());
            row.add(String.valueOf(pool.getNumberMember()));
            row
                .add(pool.getTotalResource() == null ? ""
                    : pool.getTotalResource().toForttedString());
            row.add(pool.getAvailableResource() == null ? ""
                : pool.getAvailableResource().toForttedString());
            rows.add(row);
        }
        builder.commitData(rows);
        builder.build().printTable();
    }

    public static void printResourceZoneTable(final List<WSResourceZones.WSResourceZone> zones) {
        Builder builder = new Builder().addColumn("NAME", 11).addColumn(
            "IS_HEALTHY", 11).addColumn("NUMBER_MEMBER", 18).addColumn(
            "TOTAL_RESOURCE", 23).addColumn("AVAILABLE_RESOURCE", 23);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (WSResourceZones.WSResourceZone zone : zones) {
            List<String> row = new ArrayList<String>();
            row.add(zone.getName());
            // The health flag prints as "true" or "false".
            row.add(String.valueOf(zone.isHealthy()));
            row.add(String.valueOf(zone.getNumberMember()));
            row
                .add(zone.getTotalResource() == null ? ""
                    : zone.getTotalResource().toForttedString());
            row
                .add(zone.getAvailableResource() == null ? ""
                    : zone.getAvailableResource().toForttedString());
            rows.add(row);
        }
        builder.commitData(rows);
        builder.build().printTable();
    }

    /**
     * Unlike the pool and zone tables, this one calls the three resource getters directly, so each
     * application is expected to carry all three values.
     */
    public static void printApplicationTable(
        final List<WSApplications.WSApplicationSimple> applicationList) {
        Builder builder = new Builder().addColumn("ID", 12).addColumn("QUEUE",
            13).addColumn("USER", 9).addColumn("NRUN_CONTAINER", 21).addColumn(
            "NPEND_REQUEST", 21).addColumn("NRSV_CONTAINER", 21).addColumn(
            "RES_INUSE", 23).addColumn("RES_REQUEST", 23).addColumn(
            "RES_RESERVED", 23);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (WSApplications.WSApplicationSimple app : applicationList) {
            List<String> row = new ArrayList<String>();
            row.add(app.getId());
            row.add(app.getQueue());
            row.add(app.getUser());
            row.add(String.valueOf(app.getNumberRunningContainer()));
            row.add(String.valueOf(app.getNumberPendingRequest()));
            row.add(String.valueOf(app.getNumberReservedContainer()));
            row.add(app.getResourceInuse().toForttedString());
            row.add(app.getResourceRequest().toForttedString());
            row.add(app.getResourceReserved().toForttedString());
            rows.add(row);
        }
        builder.commitData(rows);
        builder.build().printTable();
    }

    /**
     * The header must match the cells printPolicyQueues adds for the same detailFlag: three
     * columns normally, six with details.
     */
    public static void printPolicyTable(
        final List<WSPolicies.WSPolicyQueue> policyList, final boolean displayUser,
        final boolean detailFlag) {
        Builder builder = null;
        if (detailFlag) {
            builder = new Builder().addColumn("NAME", 10).addColumn(
                "RES_INUSE", 22).addColumn("RES_REQUEST", 22).addColumn(
                "RESERVE", 22).addColumn("MINIMUM", 22).addColumn("MAXIMUM",
                22);
        } else {
            builder = new Builder()
                .addColumn("NAME", 10)
                .addColumn("RES_INUSE", 22)
                .addColumn("RES_REQUEST", 22);
        }
        List<List<String>> rows = new ArrayList<List<String>>();
        printPolicyQueues(rows, policyList, displayUser, detailFlag);
        builder.commitData(rows);
        builder.build().printTable();
    }

    /**
     * Walks the queue tree depth-first and appends one row per queue, each followed by the rows of
     * its subtree. A null list or null rows adds nothing. User rows are added only when a queue
     * has no child list, is a leaf, displayUser is set and accounts exist.
     */
    public static void printPolicyQueues(List<List<String>> rows,
        final List<WSPolicies.WSPolicyQueue> policyList, final boolean displayUser,
        final boolean detailFlag) {
        if (policyList == null || rows == null) {
            return;
        }
        for (WSPolicies.WSPolicyQueue queue : policyList) {
            List<String> row = new ArrayList<String>();
            // The row is added before its cells and before the recursive call, so a parent always
            // sits above the rows its children append.
            rows.add(row);
            row.add(queue.getName());
            row.add(queue.getResourceUse().toForttedString());
            row.add(queue.getResourceRequest().toForttedString());
            if (detailFlag) {
                row.add(queue.getReserve().toForttedString());
                row.add(queue.getMinimum().toForttedString());
                row.add(queue.getMaximum().toForttedString());
            }

            if (queue.getQueues() != null) {
                printPolicyQueues(rows, queue.getQueues(), displayUser,
                    detailFlag);
            } else {
                if (queue.isLeafQueue() && displayUser
                    && queue.getUserAccounts() != null) {
                    for (WSPolicies.WSPolicyQueueAccount account : queue.getUserAccounts()) {
                        row = new ArrayList<String>();
                        rows.add(row);
                        // The queue name and account name form a label such as "q1.[u1]", so each
                        // user row stays tied to its queue.
                        row.add(queue.getName() + ".[" + account.getName()
                            + "]");
                        row.add(account.getResourceUse().toForttedString());
                        row
                            .add(account.getResourceRequest().toForttedString());
                        if (detailFlag) {
                            // The three "-" cells keep user rows at six cells when detail columns
                            // are shown, matching the header.
                            row.add("-");
                            row.add("-");
                            row.add("-");
                        }
                    }
                }
            }
        }
    }

    public static void printQueueTable(
        final List<WSQueues.WSQueueSimpleInfo> queueList, final boolean eState) {
        // eState switches both the header and the pair of state values shown; each pair is written
        // as the open state and the active state joined by "|".
        String stateTitle = eState ? "ESTATE" : "STATE";
        Builder builder = new Builder().addColumn("NAME", 10).addColumn(
            stateTitle, 17).addColumn("NRUN_APP", 13).addColumn("NPEND_APP",
            14).addColumn("NRUN_CONTAINER", 17).addColumn("NPEND_REQUEST", 17)
            .addColumn("NRSV_CONTAINER", 17).addColumn("RES_INUSE", 22)
            .addColumn("RES_REQUEST", 22).addColumn("RES_RESERVED", 22);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (WSQueues.WSQueueSimpleInfo queue : queueList) {
            List<String> row = new ArrayList<String>();
            row.add(queue.getName());
            if (eState) {
                row.add(queue.getEOpenState() + "|" + queue.getEActiveState());
            } else {
                row.add(queue.getOpenState() + "|" + queue.getActiveState());
            }

            row.add(String.valueOf(queue.getNumberRunningApplication()));
            row.add(String.valueOf(queue.getNumberPendingApplication()));
            row.add(String.valueOf(queue.getNumberRunningContainer()));
            row.add(String.valueOf(queue.getNumberPendingRequest()));
            row.add(String.valueOf(queue.getNumberReservedContainer()));
            row.add(queue.getResourceInuse().toForttedString());
            row.add(queue.getResourceRequest().toForttedString());
            row.add(queue.getResourceReserved().toForttedString());
            rows.add(row);
        }
        builder.commitData(rows);
        builder.build().printTable();
    }

    public void printTitle() {
        // The titles serve as the format arguments, so each title is padded to its column width
        // like any cell.
        out.println(String.format(formatStr, titles.toArray()));
    }

    public void println(final String... args) {
        // String.format throws MissingFormatArgumentException if a row has fewer cells than
        // specifiers, ignores extra cells and prints a null cell as "null".
        out.println(String.format(formatStr, args));
    }

    /**
     * Prints the header line first, then one line per committed row in list order.
     */
    public void printTable() {
        printTitle();
        for (List<String> row : data) {
            println(row.toArray(new String[] {}));
        }
    }

    /**
     * Titles keep their insertion order, and columns maps each title to its current width. A
     * repeated title shares one width, with the last value put winning.
     */
    public static class Builder {
        private List<String> titles = new ArrayList<String>();

        private Map<String, Integer> columns = new HashMap<String, Integer>();

        private PrintStream out;

        private List<List<String>> data;

        public Builder addColumn(final String key, final int width) {
            titles.add(key);
            columns.put(key, width);
            return this;
        }

        public Builder setPrintStream(PrintStream stream) {
            this.out = stream;
            return this;
        }

        public void commitData(final List<List<String>> rows) {
            // Stores the caller's list itself, not a copy, and widens the columns at once, so
            // later changes to the rows do not change the widths.
            this.data = rows;
            resize(rows);
        }

        /**
         * matrix[i] holds the cell lengths of column i. Each title's width is replaced by the
         * result of findMax over those lengths.
         */
        protected void resize(final List<List<String>> rows) {
            int[][] matrix = transpose(rows);
            for (int i = 0; i < titles.size(); i++) {
                int width = columns.get(titles.get(i));
                int maxWidth = findMax(matrix[i], width);
                columns.put(titles.get(i), maxWidth);
            }
        }

        private int findMax(final int[] widths, final int defaultWidth) {
            int max = 0;
            for (int i : widths) {
                if (i >= max) {
                    max = i;
                }
            }
            // Each column ends up at least three characters wider than its longest cell. For
            // example, a default of 11 with a longest cell of 10 gives 13, and with a longest cell
            // of 5 gives 11. With no cells the default stays.
            return (max + 3 >= defaultWidth ? max + 3 : defaultWidth);
        }

        /**
         * Turns row-major cells into per-column lengths, with a null cell counted as length 0. The
         * column count comes from the first row, so a shorter later row, or a first row with fewer
         * cells than titles, fails with an index error.
         */
        protected int[][] transpose(List<List<String>> rows) {
            // no rows: keep the default column widths
            if (rows.isEmpty()) {
                // One empty length array per title, so findMax returns each default width
                // unchanged.
                return new int[titles.size()][0];
            }
            int column = rows.get(0).size();
            String str = null;
            int[][] result = new int[column][rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                for (int j = 0; j < column; j++) {
                    str = rows.get(i).get(j);
                    result[j][i] = str == null ? 0 : str.length();
                }
            }
            return result;
        }

        public ColumnPrinter build() {
            ColumnPrinter printer = new ColumnPrinter();
            printer.titles = this.titles;
            // Output goes to System.out unless setPrintStream supplied a stream.
            printer.out = this.out == null ? System.out : this.out;
            printer.data = this.data;

            StringBuilder sb = new StringBuilder();
            for (String name : titles) {
                // The "-" flag left-aligns each cell and pads it with spaces up to the column
                // width.
                sb.append("%-");
                sb.append(columns.get(name));
                sb.append("s");
            }

            printer.formatStr = sb.toString();
            return printer;
        }

        /**
         * Returns the live width map, so callers that change it alter the widths used by later
         * build calls.
         */
        protected Map<String, Integer> getColumns() {
            return this.columns;
        }

    }
}
