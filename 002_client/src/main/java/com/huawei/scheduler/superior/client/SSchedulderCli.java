/*
 * Provides a command-line front end that asks a scheduler's web service about queues,
 * applications, resource pools, resource zones and pool distribution policies, and prints the
 * answers. run reads the first argument as a subcommand, builds the commons-cli option set for it,
 * parses the arguments, creates an HTTP client for the active resource manager web addresses, and
 * passes the parsed line to the process method for that subcommand. Each process method checks
 * which options were combined, then calls a show method that fetches data through the client and
 * hands it to a print method. Print methods write single objects as labelled lines through the
 * shared VerticalPrinter, or hand whole lists to ColumnPrinter tables. A ClientException is caught
 * inside each show method and its message goes to standard error, so a failed request ends only
 * that command.
 */
package com.huawei.scheduler.superior.client;

import com.huawei.scheduler.superior.client.http.ClientException;
import com.huawei.scheduler.superior.client.http.KerberosAuthClient;
import com.huawei.scheduler.superior.client.http.NormalHttpClient;
import com.huawei.scheduler.superior.client.http.SSHttpClient;
import com.huawei.scheduler.superior.client.util.ClientUtil;
import com.huawei.scheduler.superior.client.util.ColumnPrinter;
import com.huawei.scheduler.superior.client.util.VerticalPrinter;
import com.huawei.scheduler.superior.common.webservice.WSApplications.WSApplication;
import com.huawei.scheduler.superior.common.webservice.WSApplications.WSApplicationLists;
import com.huawei.scheduler.superior.common.webservice.WSApplications.WSApplicationSingle;
import com.huawei.scheduler.superior.common.webservice.WSApplications.WSBlackHost;
import com.huawei.scheduler.superior.common.webservice.WSApplications.WSContainer;
import com.huawei.scheduler.superior.common.webservice.WSApplications.WSDemand;
import com.huawei.scheduler.superior.common.webservice.WSApplications.WSLocality;
import com.huawei.scheduler.superior.common.webservice.WSApplications.WSReservationContainer;
import com.huawei.scheduler.superior.common.webservice.WSPolicies.WSPolicy;
import com.huawei.scheduler.superior.common.webservice.WSPolicies.WSPolicyQueue;
import com.huawei.scheduler.superior.common.webservice.WSPolicies.WSPolicyQueueAccount;
import com.huawei.scheduler.superior.common.webservice.WSPolicies.WSPolicyQueueConf;
import com.huawei.scheduler.superior.common.webservice.WSPolicies.WSPolicyQueueConfUP;
import com.huawei.scheduler.superior.common.webservice.WSPolicies.WSPolicySingle;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo.WSQueueConf;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo.WSQueueConfUser;
import com.huawei.scheduler.superior.common.webservice.WSQueueInfo.WSQueueDetail;
import com.huawei.scheduler.superior.common.webservice.WSQueues;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools.WSResourcePool;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools.WSResourcePoolList;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools.WSResourcePoolMember;
import com.huawei.scheduler.superior.common.webservice.WSResourcePools.WSResourcePoolSingle;
import com.huawei.scheduler.superior.common.webservice.WSResourceZones.WSResourceZone;
import com.huawei.scheduler.superior.common.webservice.WSResourceZones.WSResourceZoneList;
import com.huawei.scheduler.superior.common.webservice.WSResourceZones.WSResourceZoneMember;
import com.huawei.scheduler.superior.common.webservice.WSResourceZones.WSResourceZoneSingle;

import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.util.ConverterUtils;

/**
 * run fills in the instance state: opts and usageTitle in the subcommand branch, client in
 * initClient. The print methods read only their arguments and the printer, so they can also be
 * called directly with data that has already been fetched.
 */
public class SSchedulderCli {

    /**
     * Subcommand words are matched against args[0] ignoring case. The same strings become
     * usageTitle, which selects the syntax block in showSubCommandUsage.
     */
    private static final String QUEUES_CMD = "queue";
    private static final String APPLICATIONS_CMD = "application";
    private static final String RESOURCEPOOLS_CMD = "resourcepool";
    private static final String RESOURCEZONES_CMD = "resourcezone";
    private static final String POLICY_CMD = "policy";

    /**
     * Labels for the vertical printer. Labels such as NAME, RESOURCE_REQUEST and CONFIGURATION are
     * shared across resource types, so similar fields of pools, zones, queues and applications
     * print under the same heading.
     */
    private static final String ID_CONST = "ID";
    private static final String RESOURCE_CONST = "RESOURCE";
    private static final String QUEUE_CONST = "QUEUE";
    private static final String USER_CONST = "USER";
    private static final String RESOURCE_REQUEST_CONST = "RESOURCE_REQUEST";
    private static final String RESOURCE_INUSE_CONST = "RESOURCE_INUSE";
    private static final String RESOURCE_RESERVED_CONST = "RESOURCE_RESERVED";
    private static final String NUMBER_RUNNING_CONTAINER_CONST = "NUMBER_RUNNING_CONTAINER";
    private static final String NUMBER_PENDING_REQUEST_CONST = "NUMBER_PENDING_REQUEST";
    private static final String NUMBER_RESERVED_CONTAINER_CONST = "NUMBER_RESERVED_CONTAINER";
    private static final String MASTER_CONTAINER_ID_CONST = "MASTER_CONTAINER_ID";
    private static final String MASTER_CONTAINER_RESOURCE_CONST = "MASTER_CONTAINER_RESOURCE";
    private static final String BLACKLIST_CONST = "BLACKLIST";
    private static final String DEMAND_CONST = "DEMAND";
    private static final String PRIORITY_CONST = "PRIORITY";
    private static final String MASTER_CONST = "MASTER";
    private static final String CAPABILITY_CONST = "CAPABILITY";
    private static final String COUNT_CONST = "COUNT";
    private static final String RESERVED_RES_CONST = "RESERVED_RES";
    private static final String RELAXLOCALITY_CONST = "RELAXLOCALITY";
    private static final String LOCALITY_CONST = "LOCALITY";
    private static final String RESOURCESELECT_CONST = "RESOURCESELECT";
    private static final String PENDINGREASON_CONST = "PENDINGREASON";
    private static final String RESERVE_CONTAINERS_CONST = "RESERVE_CONTAINERS";
    private static final String NAME_CONST = "NAME";
    private static final String DESCRIPTION_CONST = "DESCRIPTION";
    private static final String IS_HEALTHY_CONST = "IS_HEALTHY";
    private static final String LEAF_QUEUE_CONST = "LEAF_QUEUE";
    private static final String ALLOCATION_ORDER_POLICY_CONST = "ALLOCATION_ORDER_POLICY";
    private static final String MAX_RUNNING_APPLICATION_CONST = "MAX_RUNNING_APPLICATION";
    private static final String MAX_PENDING_APPLICATION_CONST = "MAX_PENDING_APPLICATION";
    private static final String DEFAULT_RESOURCE_SELECT_CONST = "DEFAULT_RESOURCE_SELECT";
    private static final String MAX_MASTER_SHARE_CONST = "MAX_MASTER_SHARE";
    private static final String MAX_RUNNING_APPLICATION_PER_USER_CONST = "MAX_RUNNING_APPLICATION_PER_USER";
    private static final String MAX_ALLOCATION_UNIT_CONST = "MAX_ALLOCATION_UNIT";
    private static final String ACL_USERS_CONST = "ACL_USERS";
    private static final String ACL_ADMINS_CONST = "ACL_ADMINS";
    private static final String ACL_USERGROUPS_CONST = "ACL_USERGROUPS";
    private static final String ACL_ADMINGROUPS_CONST = "ACL_ADMINGROUPS";
    private static final String TOTAL_RESOURCE_CONST = "TOTAL_RESOURCE";
    private static final String AVAILABLE_RESOURCE_CONST = "AVAILABLE_RESOURCE";
    private static final String NUMBER_MEMBER_CONST = "NUMBER_MEMBER";
    private static final String MEMBERS_CONST = "MEMBERS";
    private static final String AVAILABLE_RESOURCE_PER_ZONE_CONST = "AVAILABLE_RESOURCE_PER_ZONE";
    private static final String RESOURCES_CONST = "RESOURCES";
    private static final String QUEUES_CONST = "QUEUES";
    private static final String RESOURCE_USE_CONST = "RESOURCE_USE";
    private static final String RESERVE_CONST = "RESERVE";
    private static final String MINIMUM_CONST = "MINIMUM";
    private static final String MAXIMUM_CONST = "MAXIMUM";
    private static final String CONFIGURATION_CONST = "CONFIGURATION";
    private static final String SHARE_CONST = "SHARE";
    private static final String WEIGHT_CONST = "WEIGHT";
    private static final String USER_POLICY_CONST = "USER_POLICY";
    private static final String CONTAINERS_CONST = "CONTAINERS";
    private static final String OPEN_STATE_CONST = "OPEN_STATE";
    private static final String ACTIVE_STATE_CONST = "ACTIVE_STATE";
    private static final String EOPEN_STATE_CONST = "EOPEN_STATE";
    private static final String EACTIVE_STATE_CONST = "EACTIVE_STATE";
    private static final String NUMBER_RUNNING_APPLICATION_CONST = "NUMBER_RUNNING_APPLICATION";
    private static final String NUMBER_PENDING_APPLICATION_CONST = "NUMBER_PENDING_APPLICATION";


    /**
     * Client error messages and the top-level usage text go straight to these streams. Command
     * results and validation messages go through printer instead.
     */
    private static PrintStream sysErr = System.err;
    private static PrintStream sysOut = System.out;

    /**
     * opts is rebuilt on every run call and is also what showSubCommandUsage prints, so
     * sub-command help always lists the options of the subcommand set up last.
     */
    private Options opts;
    /**
     * Stays null until initClient succeeds. The show methods dereference it, so they may only run
     * after initClient has returned true.
     */
    private SSchedulderClient client;

    /**
     * Null until setConf or the first run call. run replaces a null value with a new
     * YarnConfiguration and keeps it for later calls.
     */
    private Configuration conf = null;

    /**
     * One printer is shared by every print method. Each top-level print method resets it first,
     * and nested sections call indent and retreat in matched pairs so the depth returns to where
     * it started.
     */
    private VerticalPrinter printer = new VerticalPrinter();
    private String usageTitle;
    /**
     * Created on the first sub-command usage request and reused afterwards, so the "Usage: "
     * prefix is set only once.
     */
    private HelpFormatter helpFormatter = null;

    /**
     * Any exception escaping run is reduced to its localized message on standard error. This
     * includes commons-cli parse errors other than a missing option value. Nothing here sets an
     * exit status.
     */
    public static void main(String[] args) {
        SSchedulderCli cli = new SSchedulderCli();
        try {
            cli.run(args);
        } catch (Exception e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * Takes effect only if called before run, because run creates a default configuration only
     * while conf is still null.
     */
    public void setConf(Configuration newConf) {
        conf = newConf;
    }

    /**
     * With no arguments, or with -help as the first word, the global usage is printed. An unknown
     * first word prints a message. A known subcommand goes through option setup, parsing, client
     * creation and dispatch, in that order. Parsing must come before client creation so that bad
     * options and help requests never contact the server.
     */
    public void run(String[] args) throws ParseException {
        if (null == conf) {
            conf = new YarnConfiguration();
        }

        opts = new Options();
        // Each recognised subcommand defines its own option set, and the parser rejects options
        // outside that set. For example, "application -name x" fails because -name exists only for
        // queue.
        if (args.length > 0) {
            // Queue options: -list and -status are the two actions. -name, -r, -c and -e modify
            // -list, and processQueueCmd enforces their combinations.
            if (args[0].equalsIgnoreCase(QUEUES_CMD)) {
                this.usageTitle = QUEUES_CMD;
                opts.addOption("help", false, "prints queue sub command usage");
                opts.addOption("list", false, "prints queue summary report." +
                        " This option can work with -name <queue_name> and -r options.");
                opts.addOption("name", true, "print specified queue, this can work with -r option. " +
                        "By default, it will print queue's own information. " +
                        "When -r is defined, command will print all of its descendant queues. " +
                        "When -c is defined, it will print its direct children queues.");
                opts.getOption("name").setArgName("queue_name");
                opts.addOption("r", false, "only work with -name <queue_name> option. " +
                        "If this option is used, command will print information of specified " +
                        "queue and all of its descendants.");
                opts.addOption("e", false, "only work with -list or -list -name option. " +
                        "If this option is used, command will print effective state of specified " +
                        "queue and all of its descendants.");
                opts.addOption("c", false, "only work with -name <queue_name> option. " +
                        "If this option is used, command " +
                        " will print information of specified queue and its direct children.");
                opts.addOption("status", true, "prints status of specified queue");
                opts.getOption("status").setArgName("queue_name");

            } else if (args[0].equalsIgnoreCase(APPLICATIONS_CMD)) {
                this.usageTitle = APPLICATIONS_CMD;
                opts.addOption("help", false, "prints application sub command usage");
                opts.addOption("list", false, "prints all application summary report");
                opts.addOption("status", true, "prints status of specified application");
                opts.getOption("status").setArgName("application_id");
            } else if (args[0].equalsIgnoreCase(RESOURCEPOOLS_CMD)) {
                this.usageTitle = RESOURCEPOOLS_CMD;
                opts.addOption("help", false, "prints resource pool usage");
                opts.addOption("list", false, "prints all resource pool summary report");
                opts.addOption("status", true, "prints status and configuration of specified resource pool");
                opts.getOption("status").setArgName("resourcepoolname");
            } else if (args[0].equalsIgnoreCase(RESOURCEZONES_CMD)) {
                this.usageTitle = RESOURCEZONES_CMD;
                opts.addOption("help", false, "prints resource zone usage");
                opts.addOption("list", false, "prints all resource zone summary report");
                opts.addOption("status", true, "prints status of specified resource zone");
                opts.getOption("status").setArgName("resourcezonename");
            } else if (args[0].equalsIgnoreCase(POLICY_CMD)) {
                this.usageTitle = POLICY_CMD;
                opts.addOption("help", false, "prints policy sub command usage");
                // For policy, -list takes the resource pool name as its value. For the other
                // subcommands -list is a plain flag.
                opts.addOption("list", true, "prints a summary information of resource pool distribution on queue");
                opts.getOption("list").setArgName("resourcepoolname");
                opts.addOption("u", false, "only work with -list option to show a summary "
                        + "information of resource pool distribution on queues and also user accounts");
                opts.addOption("detail", false, "only work with -list option to show a summary "
                        + "information of resource pool distribution on queues, including reserve, minimum and maximum");
                opts.addOption("status", true, "prints pool distribution policy configuration and "
                        + "status of specified resource pool");
                opts.getOption("status").setArgName("resourcepoolname");
            } else if (args[0].equalsIgnoreCase("-help")) {
                showUsage();
                return;
            } else {
                printer.println("Unkown option " + args[0]);
                return;
            }
        } else {
            showUsage();
            return;
        }

        CommandLine cliParser = null;
        try {
            // GnuParser parses the whole args array, including the subcommand word. That word is
            // kept as a leftover non-option argument and is not rejected.
            cliParser = new GnuParser().parse(opts, args);
        } catch (MissingArgumentException ex) {
            showSubCommandUsage();
            return;
        }
        // Usage is printed only when -help is the sole option. For "queue -help -list", help is
        // skipped and the list runs, because the process methods never look at -help.
        if (cliParser.getOptions().length == 1 && cliParser.hasOption("help")) {
            showSubCommandUsage();
            return;
        }

        // When no active web address is found, run ends here without dispatching any command.
        if (!initClient(cliParser)) {
            return;
        }

        // Dispatch repeats the comparisons used for option setup. Every other first word has
        // already returned, so exactly one branch matches.
        if (args[0].equalsIgnoreCase(QUEUES_CMD)) {
            processQueueCmd(cliParser);
        } else if (args[0].equalsIgnoreCase(APPLICATIONS_CMD)) {
            processApplicationCmd(cliParser);
        } else if (args[0].equalsIgnoreCase(RESOURCEPOOLS_CMD)) {
            processResourcePoolCmd(cliParser);
        } else if (args[0].equalsIgnoreCase(RESOURCEZONES_CMD)) {
            processResourceZoneCmd(cliParser);
        } else if (args[0].equalsIgnoreCase(POLICY_CMD)) {
            processPolicyCmd(cliParser);
        }

    }

    /**
     * Builds a syntax string for the current usageTitle, then lets HelpFormatter print it after
     * the "Usage: " prefix, followed by one entry per option in opts. Each block ends with a line
     * holding a single space, which separates the syntax lines from the option list. If usageTitle
     * matches none of the branches, only the "[-help]" line is printed.
     */
    private void showSubCommandUsage() {
        if (null == helpFormatter) {
            helpFormatter = new HelpFormatter();
            helpFormatter.setSyntaxPrefix("Usage: ");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(usageTitle).append(" [-help]").append("\n");
        if (APPLICATIONS_CMD.equals(usageTitle)) {
            sb.append(" [-list]").append("\n");
            sb.append(" [-status <application_id>]").append("\n");
            sb.append(" ").append("\n");
        } else if (RESOURCEPOOLS_CMD.equals(usageTitle)) {
            sb.append(" [-list]").append("\n");
            sb.append(" [-status <resourcepoolname>]").append("\n");
            sb.append(" ").append("\n");
        } else if (RESOURCEZONES_CMD.equals(usageTitle)) {
            sb.append(" [-list]").append("\n");
            sb.append(" [-status <resourcezonename>]").append("\n");
            sb.append(" ").append("\n");
        } else if (QUEUES_CMD.equals(usageTitle)) {
            sb.append(" [-list] [-e] [[-name <queue_name>] [-r|-c]]").append("\n");
            sb.append(" [-status <queue_name>]").append("\n");
            sb.append(" ").append("\n");
        } else if (POLICY_CMD.equals(usageTitle)) {
            sb.append(" [-list <resourcepoolname>] [-u] [-detail]").append("\n");
            sb.append(" [-status <resourcepoolname>]").append("\n");
            sb.append(" ").append("\n");
        }

        helpFormatter.printHelp(sb.toString(), opts);
    }

    /**
     * Gets the active web addresses from the configuration, chooses a Kerberos-authenticated
     * client when resource manager security is enabled and a plain client otherwise, and
     * initialises it with those addresses. Returns false only when no address list is available;
     * client is then left untouched.
     */
    private boolean initClient(CommandLine cliParser) {
        //get the active rm hosts first
        String[] rmWebAddress = ClientUtil.getActiveHosts(conf);
        if(rmWebAddress == null)
            return false;

        SSHttpClient httpClient;
        if(ClientUtil.isRMSecurityEnabled(conf)){
            //Kerberos
            httpClient = new KerberosAuthClient(conf);
        } else {
            httpClient = new NormalHttpClient();
        }

        // The https flag comes from the YARN HTTP policy in the same conf, so one configuration
        // decides both the hosts and the scheme.
        httpClient.init(rmWebAddress, YarnConfiguration.useHttps(conf));
        client = new SSchedulderClient(httpClient);
        return true;
    }

    /**
     * -list wins when both -list and -status are given. With neither, sub-command usage is printed
     * instead.
     */
    protected void processResourcePoolCmd(CommandLine cliParser) {
        if (cliParser.hasOption("list")) {
            showResourcePools();
            return;
        } else if (cliParser.hasOption("status")) {
            String poolName = cliParser.getOptionValue("status", null);
            showResourcePoolByName(poolName);
            return;
        }
        showSubCommandUsage();
    }

    /**
     * Follows the same precedence as the resource pool command: -list first, then -status,
     * otherwise usage.
     */
    protected void processResourceZoneCmd(CommandLine cliParser) {
        if (cliParser.hasOption("list")) {
            showResourceZones();
            return;
        } else if (cliParser.hasOption("status")) {
            String zoneName = cliParser.getOptionValue("status", null);
            showResourceZoneByName(zoneName);
            return;
        }
        showSubCommandUsage();
    }

    /**
     * Both actions call the same policy endpoint with a pool name. -list gives a table, for which
     * -u and -detail are forwarded; -status prints the full tree and ignores those flags.
     */
    protected void processPolicyCmd(CommandLine cliParser) {
        if (cliParser.hasOption("list")) {
            String policyName = cliParser.getOptionValue("list", null);
            showPolicyShort(policyName, cliParser.hasOption("u"), cliParser.hasOption("detail"));
            return;
        } else if (cliParser.hasOption("status")) {
            String policyName = cliParser.getOptionValue("status", null);
            showResourcePoolPolicy(policyName);
            return;
        }
        showSubCommandUsage();
    }

    /**
     * -list takes precedence over -status. The id given to -status is validated locally before any
     * request is made.
     */
    protected void processApplicationCmd(CommandLine cliParser) {
        if (cliParser.hasOption("list")) {
            showApplications();
        } else if (cliParser.hasOption("status")) {
            String appId = cliParser.getOptionValue("status", null);
            try {
                // Used only as a format check. The parsed ApplicationId is discarded and the raw
                // string is sent on. A value the Hadoop parser rejects is reported on standard
                // output and no request is made.
                ConverterUtils.toApplicationId(appId);
            } catch (IllegalArgumentException e) {
                sysOut.println("Invalid application_id: " + appId);
                return;
            }

            showAppByName(appId);
        } else {
            showSubCommandUsage();
        }
    }

    /**
     * Validation happens before any request, and every rejected combination prints one message
     * through the printer and returns.
     */
    protected void processQueueCmd(CommandLine cliParser) {
        // -list and -status select different endpoints, so giving both is refused outright.
        if (cliParser.hasOption("list") && cliParser.hasOption("status")) {
            printer.println("-list and -status option cannot be used together");
            return;
        }

        if (cliParser.hasOption("list")) {
            String name = null;
            boolean isRecursion = false;
            boolean isDirectChild = false;
            boolean eState = false;

            if (cliParser.hasOption("name")) {
                name = cliParser.getOptionValue("name", null);
            }
            if (cliParser.hasOption("r")) {
                isRecursion = true;
            }
            if (cliParser.hasOption("c")) {
                isDirectChild = true;
            }

            if (cliParser.hasOption("e")) {
                eState = true;
            }

            // -r and -c each need -name and exclude each other; -e may be used alone with -list.
            // For example, "queue -list -r" is refused, while "queue -list -name root -c" passes
            // with isDirectChild true and isRecursion false.
            if (isRecursion || isDirectChild) {
                if (null == name) {
                    printer.println("-r or -c option must work with -name <queue_name> option");
                    return;
                }

                if (isDirectChild && isRecursion) {
                    printer.println("-r and -c option can not specify at the same time.");
                    return;
                }
            }

            showQueues(name, isRecursion, isDirectChild, eState);
            return;
        } else if (cliParser.hasOption("status")) {
            //print status of a queue
            if (cliParser.hasOption("r") ||
                    cliParser.hasOption("c") ||
                    cliParser.hasOption("name") ||
                    cliParser.hasOption("e")) {
                printer.println("-r, -c, -name, -e options cannot be used together with -status");
                return;
            }

            String queueName = cliParser.getOptionValue("status", null);
            showQueueByName(queueName);
            return;
        }
        showSubCommandUsage();
    }

    /**
     * Fetches one pool and prints it. A ClientException is reported on standard error and nothing
     * is printed through the printer.
     */
    private void showResourcePoolByName(String poolName) {
        try {
            WSResourcePoolSingle poolSingle = client.getResourcePoolByName(poolName);
            printResourcePoolByName(poolName, poolSingle);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * A null result is treated as "not found" and printed as a message rather than failing.
     */
    protected void printResourcePoolByName(String poolName, WSResourcePoolSingle poolSingle) {
        if (poolSingle == null) {
            printer.println("Resource Pool with name " + poolName + " not found.");
            return;
        }
        WSResourcePool pool = poolSingle.getResourcePool();
        printOneResourcePool(pool);
    }

    /**
     * Prints the pool's scalar fields, then zones and members, then its configuration. The zone
     * line is printed only when a zone list exists, and each zone is rendered with its toString,
     * joined by ", ". Members are joined by resource name; a null member list still prints an
     * empty MEMBERS line.
     */
    protected void printOneResourcePool(WSResourcePool pool) {
        printer.reset();
        printer.println(NAME_CONST, pool.getName());
        printer.println(DESCRIPTION_CONST, pool.getDescription());
        printer.println(TOTAL_RESOURCE_CONST, pool.getTotalResource());
        printer.println(AVAILABLE_RESOURCE_CONST, pool.getAvailableResource());
        if(pool.getResourceZones() != null){
            printer.println(AVAILABLE_RESOURCE_PER_ZONE_CONST, pool.getResourceZones().stream().map(Object::toString).collect(Collectors
                    .joining(", ")));
        }
        printer.println(NUMBER_MEMBER_CONST, pool.getNumberMember());

        if(pool.getMembers()!=null){
            // A separator is added after every member except the last: members a, b and c give "a,
            // b, c", and an empty list gives an empty value.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < pool.getMembers().size(); i++) {
                WSResourcePoolMember member = pool.getMembers().get(i);
                sb.append(member.getResource());
                if(i!=pool.getMembers().size()-1){
                    sb.append(", ");
                }
            }
            printer.println(MEMBERS_CONST, sb.toString());
        } else {
            printer.println(MEMBERS_CONST, "");
        }

        // The CONFIGURATION label is always printed. Its nested fields appear one level deeper
        // only when a configuration exists, and RESOURCES is always the final nested entry,
        // written with printLast.
        printer.println(CONFIGURATION_CONST, "");
        if (pool.getConfiguration() != null) {
            printer.indent();
            printer.println("RESOURCE_SELECT", pool.getConfiguration().getResourceSelect());
            List<WSResourcePoolMember> resources = pool.getConfiguration().getResources();
            if(resources != null){
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < resources.size(); i++) {
                    WSResourcePoolMember member = resources.get(i);
                    sb.append(member.getResource());
                    if(i!=resources.size()-1){
                        sb.append(", ");
                    }
                }
                printer.printLast(RESOURCES_CONST, sb.toString());
            }  else {
                printer.printLast(RESOURCES_CONST, "");
            }

            printer.retreat();
        }
    }

    private void showResourcePools() {
        try {
            WSResourcePoolList poolList = client.getResourcePools(false);
            printResourcePools(poolList);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * A null wrapper, a null list and an empty list all produce the same message. Otherwise the
     * list is rendered as a table by ColumnPrinter.
     */
    protected void printResourcePools(WSResourcePoolList poolList) {
        printer.reset();
        if (poolList == null || poolList.getResourcePoolList() == null ||
                poolList.getResourcePoolList().size() == 0) {
            printer.println("Empty Resource Pool lists.");
            return;
        }

        ColumnPrinter.printResourcePoolTable(poolList.getResourcePoolList());
    }

    /**
     * Fetches one zone by name and prints it, reporting a ClientException on standard error.
     */
    private void showResourceZoneByName(String zoneName) {
        try {
            WSResourceZoneSingle zoneSingle = client.getResourceZoneByName(zoneName);
            printResourceZoneByName(zoneName, zoneSingle);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * A null result is treated as "not found"; otherwise the contained zone is printed.
     */
    protected void printResourceZoneByName(String zoneName, WSResourceZoneSingle zoneSingle) {
        if (zoneSingle == null) {
            printer.println("Resource Zone with name " + zoneName + " not found.");
            return;
        }
        printOneResourceZone(zoneSingle.getResourceZone());
    }

    /**
     * Member resource names are joined with ", ". The MEMBERS line is left out entirely when the
     * member list is null.
     */
    protected void printOneResourceZone(WSResourceZone zone) {
        printer.reset();
        printer.println(NAME_CONST, zone.getName());
        printer.println(IS_HEALTHY_CONST, zone.isHealthy());
        printer.println(TOTAL_RESOURCE_CONST, zone.getTotalResource());
        printer.println(AVAILABLE_RESOURCE_CONST, zone.getAvailableResource());
        printer.println(NUMBER_MEMBER_CONST, zone.getNumberMember());
        if(zone.getMembers() != null){
            printer.println(MEMBERS_CONST, zone.getMembers().stream().map(WSResourceZoneMember::getResource).collect(Collectors.joining(", ")));
        }

    }

    private void showResourceZones() {
        try {
            printResourceZones(client.getResourceZones());
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * The null wrapper and the null or empty inner list are checked separately, but all three
     * print the same message.
     */
    protected void printResourceZones(WSResourceZoneList wsZoneList) {
        printer.reset();
        if (wsZoneList == null) {
            printer.println("Empty resource zone list.");
            return;
        }
        List<WSResourceZone> resZoneList = wsZoneList.getResourceZoneList();
        if (resZoneList == null || resZoneList.size() == 0) {
            printer.println("Empty resource zone list.");
            return;
        }
        ColumnPrinter.printResourceZoneTable(resZoneList);
    }

    /**
     * Fetches the pool's policy and prints its summary table; the two flags only affect printing.
     */
    private void showPolicyShort(String poolName, boolean displayUser, boolean detailFlag) {
        try {
            WSPolicySingle policySingle = client.getResourcePoolPolicy(poolName);
            printPolicyShort(policySingle, poolName, displayUser, detailFlag);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * Prints the pool name and its total and available resources, then a blank line, then the
     * per-queue table. displayUser and detailFlag are passed to ColumnPrinter unchanged.
     */
    protected void printPolicyShort(WSPolicySingle policySingle, String poolName, boolean displayUser, boolean detailFlag) {
        printer.reset();
        if (policySingle == null) {
            printer.println("Resource Pool Policy with name " + poolName + " not found.");
            return;
        }
        WSPolicy policy = policySingle.getPolicy();
        printer.println(NAME_CONST, policy.getResourcePool());
        printer.println(TOTAL_RESOURCE_CONST, policy.getTotalResource());
        printer.println(AVAILABLE_RESOURCE_CONST, policy.getAvailableResource());
        printer.println();
        ColumnPrinter.printPolicyTable(policy.getQueues(), displayUser, detailFlag);
    }

    /**
     * Fetches the pool's policy and prints the full queue tree, reporting a ClientException on
     * standard error.
     */
    private void showResourcePoolPolicy(String poolName) {
        try {
            WSPolicySingle policySingle = client.getResourcePoolPolicy(poolName);
            printResourcePoolPolicy(policySingle, poolName);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * Same header as the summary, but QUEUES is written as the last header entry and the queue
     * tree is nested below it instead of a table. With no queues, only the header is printed.
     */
    protected void printResourcePoolPolicy(WSPolicySingle policySingle, String poolName) {
        printer.reset();
        if (policySingle == null) {
            printer.println("Resource Pool Policy with name " + poolName + " not found.");
            return;
        }
        WSPolicy policy = policySingle.getPolicy();
        printer.println(NAME_CONST, policy.getResourcePool());
        printer.println(TOTAL_RESOURCE_CONST, policy.getTotalResource());
        printer.println(AVAILABLE_RESOURCE_CONST, policy.getAvailableResource());
        printer.printLast(QUEUES_CONST, "");
        if (policy.getQueues() != null) {
            printPolicyQueues(policy.getQueues());
        }
    }

    /**
     * Prints one level of the policy queue tree and calls itself for child queues. Each call
     * indents once on entry and retreats once on exit, so a tree three levels deep sits three
     * levels below QUEUES and the depth is back where it started on return. The last entry of each
     * group is found by comparing references with the list's final element.
     */
    private void printPolicyQueues(List<WSPolicyQueue> queues) {
        printer.indent();
        for (WSPolicyQueue queue : queues) {
            printer.println(NAME_CONST, queue.getName());

            printer.println(RESOURCE_USE_CONST, queue.getResourceUse());
            printer.println(RESOURCE_REQUEST_CONST, queue.getResourceRequest());
            printer.println(RESERVE_CONST, queue.getReserve());
            printer.println(MINIMUM_CONST, queue.getMinimum());
            printer.println(MAXIMUM_CONST, queue.getMaximum());

            // User accounts are shown only for leaf queues. The final account's RESOURCE_REQUEST
            // is written with printLast; every other account is followed by a blank line.
            if (queue.isLeafQueue()) {
                printer.println("USER_ACCOUNTS", "");
                if (queue.getUserAccounts() != null) {
                    printer.indent();
                    for (WSPolicyQueueAccount account : queue.getUserAccounts()) {
                        printer.println(NAME_CONST, account.getName());
                        printer.println(RESOURCE_USE_CONST, account.getResourceUse());
                        // This is a reference comparison with the last list element, not equals.
                        // The "last account" case is decided by object identity.
                        if(account != queue.getUserAccounts().get(queue.getUserAccounts().size()-1)){
                            printer.println(RESOURCE_REQUEST_CONST, account.getResourceRequest());
                            printer.println();
                        } else {
                            printer.printLast(RESOURCE_REQUEST_CONST, account.getResourceRequest());
                        }

                    }
                    printer.retreat();
                }

            }

            // CONFIGURATION is printed for every queue. USER_POLICY follows the nested share,
            // reserve, minimum and maximum only for leaf queues, and is the final entry there.
            printer.println(CONFIGURATION_CONST, "");
            if (queue.getConfiguration() != null) {
                printer.indent();
                WSPolicyQueueConf wsPolicyQueueConf = queue.getConfiguration();
                printer.println(SHARE_CONST, wsPolicyQueueConf.getShare());
                printer.println(RESERVE_CONST, wsPolicyQueueConf.getReserve());
                printer.println(MINIMUM_CONST, wsPolicyQueueConf.getMinimum());
                printer.println(MAXIMUM_CONST, wsPolicyQueueConf.getMaximum());
                if (queue.isLeafQueue()) {
                    printer.printLast(USER_POLICY_CONST, "");
                    if (wsPolicyQueueConf.getUserPolicy() != null) {
                        printer.indent();
                        for (WSPolicyQueueConfUP userPolicy : wsPolicyQueueConf.getUserPolicy()) {
                            printer.println(NAME_CONST, userPolicy.getUser());
                            printer.println(WEIGHT_CONST, userPolicy.getWeight());
                            // Same rule as for accounts: the last user policy ends with printLast,
                            // and the others are followed by a blank line.
                            if(userPolicy != wsPolicyQueueConf.getUserPolicy().get(wsPolicyQueueConf.getUserPolicy().size()-1)){
                                printer.println(MAXIMUM_CONST, userPolicy.getMaximum());
                                printer.println();
                            }  else {
                                printer.printLast(MAXIMUM_CONST, userPolicy.getMaximum());
                            }

                        }
                        printer.retreat();
                    }

                }
                printer.retreat();

            }

            // Every queue ends with a QUEUES line, and its children, if any, follow that line. The
            // final sibling uses printLast with no trailing blank line. Earlier siblings get a
            // blank line after their whole subtree. For example, with children a and b, a prints
            // QUEUES, its subtree and then a blank line, while b ends with printLast.
            if (queue.getQueues() == null) {
                if(queue != queues.get(queues.size()-1)) {
                    printer.println(QUEUES_CONST, "");
                    printer.println();
                }  else {
                    printer.printLast(QUEUES_CONST, "");
                }
            } else {
                if(queue != queues.get(queues.size()-1)) {
                    printer.println(QUEUES_CONST, "");
                    printPolicyQueues(queue.getQueues());
                    printer.println();
                }  else {
                    printer.printLast(QUEUES_CONST, "");
                    printPolicyQueues(queue.getQueues());
                }
            }

        }

        printer.retreat();
    }

    /**
     * Fetches one application by id and prints it, reporting a ClientException on standard error.
     */
    private void showAppByName(String appName) {
        try {
            WSApplicationSingle wsapp = client.getApplicationByName(appName);
            printAppByName(wsapp, appName);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }

    }

    /**
     * Prints the application's identity, resource figures, container counts and master container,
     * then the blacklist, the demand section and the container section, in that order. A null
     * result prints a "not found" message instead.
     */
    protected void printAppByName(WSApplicationSingle wsapp, String appName) {
        printer.reset();
        if (wsapp == null) {
            printer.println("Application with name " + appName + " not found.");
            return;
        }
        WSApplication app = wsapp.getApplication();

        printer.println(ID_CONST, app.getId());
        printer.println(QUEUE_CONST, app.getQueue());
        printer.println(USER_CONST, app.getUser());

        printer.println(RESOURCE_REQUEST_CONST, app.getResourceRequest());
        printer.println(RESOURCE_INUSE_CONST, app.getResourceInuse());
        printer.println(RESOURCE_RESERVED_CONST, app.getResourceReserved());

        printer.println(NUMBER_RUNNING_CONTAINER_CONST, app.getNumberRunningContainer());
        printer.println(NUMBER_PENDING_REQUEST_CONST, app.getNumberPendingRequest());
        printer.println(NUMBER_RESERVED_CONTAINER_CONST, app.getNumberReservedContainer());
        printer.println(MASTER_CONTAINER_ID_CONST, app.getMasterContainerId());
        printer.println(MASTER_CONTAINER_RESOURCE_CONST, app.getMasterContainerRes());

        // Blacklisted hosts are joined by resource name with ", ". A null list still prints an
        // empty BLACKLIST line.
        if(app.getBlackList() != null){
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < app.getBlackList().size(); i++) {
                WSBlackHost host = app.getBlackList().get(i);
                sb.append(host.getResource());
                if(i!=app.getBlackList().size()-1){
                    sb.append(", ");
                }
            }
            printer.println(BLACKLIST_CONST, sb.toString());
        }  else {
            printer.println(BLACKLIST_CONST, "");
        }


        // DEMAND is always printed. Each demand's fields are nested one level, and a null locality
        // list prints an empty LOCALITY value.
        printer.println(DEMAND_CONST, "");
        if (app.getDemand() != null) {
            List<WSDemand> demands = app.getDemand();
            printer.indent();
            for (WSDemand demand : demands) {

                printer.println(PRIORITY_CONST, demand.getPriority());
                printer.println(MASTER_CONST, demand.isMaster());
                printer.println(CAPABILITY_CONST, demand.getCapability());
                printer.println(COUNT_CONST, demand.getCount());
                printer.println(RESERVED_RES_CONST, demand.getResourceReserved());
                printer.println(RELAXLOCALITY_CONST, demand.isRelaxLocality());
                if(demand.getLocality() != null){
                    printer.println(LOCALITY_CONST, joinLocality(demand.getLocality()));
                } else {
                    printer.println(LOCALITY_CONST, "");
                }

                printer.println(RESOURCESELECT_CONST, demand.getResourceSelect());
                printer.println(PENDINGREASON_CONST, demand.getPendingReason());

                // RESERVE_CONTAINERS is written with printLast only for the final demand, found by
                // reference. That demand's reservations are still nested below it.
                if(demand == demands.get(demands.size()-1)){
                    printer.printLast(RESERVE_CONTAINERS_CONST, "");
                } else {
                    printer.println(RESERVE_CONTAINERS_CONST, "");
                }

                List<WSReservationContainer> wsRSVList = demand.getReservations();
                // A null or empty reservation list adds neither lines nor indentation. Otherwise
                // the last reservation ends with printLast, and the others are followed by a blank
                // line.
                if(wsRSVList != null && wsRSVList.size() > 0){
                    printer.indent();
                    for (WSReservationContainer container : wsRSVList) {
                        printer.println(ID_CONST, container.getId());
                        printer.println(RESOURCE_CONST, container.getResource());
                        if(container == wsRSVList.get(wsRSVList.size()-1)) {
                            printer.printLast(RESERVED_RES_CONST, container.getReserveAmount());
                        } else {
                            printer.println(RESERVED_RES_CONST, container.getReserveAmount());
                            printer.println();
                        }
                    }
                    // Adds a blank line after each reservation block, before the printer steps
                    // back out to the demand level.
                    printer.println();
                    printer.retreat();
                }

            }

            printer.retreat();
        }

        // CONTAINERS is always printed. Containers are nested one level, the last one's CAPABILITY
        // is written with printLast, and a blank line separates the others.
        printer.println(CONTAINERS_CONST, "");

        if (app.getContainers() != null) {
            printer.indent();
            List<WSContainer> containers = app.getContainers();
            for (WSContainer container : containers) {
                printer.println(ID_CONST, container.getId());
                printer.println(RESOURCE_CONST, container.getResource());
                if(container == containers.get(containers.size()-1)) {
                    printer.printLast(CAPABILITY_CONST, container.getCapability());
                } else {
                    printer.println(CAPABILITY_CONST, container.getCapability());
                    printer.println();
                }

            }
            printer.retreat();

        }
    }

    /**
     * Joins each locality as target/count, with commas and no spaces. Targets h1 with count 2 and
     * r1 with count 1 give "h1/2,r1/1", and an empty list gives an empty string. The list must be
     * non-null, as checked by the caller, and the last element is detected by reference.
     */
    private String joinLocality(List<WSLocality> localities) {
        StringBuilder sb = new StringBuilder();
        for (WSLocality locality : localities) {
            sb.append(locality.getTarget());
            sb.append("/");
            sb.append(locality.getCount());

            if(locality != localities.get(localities.size()-1)){
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Fetches all applications and prints them as a table, reporting a ClientException on standard
     * error.
     */
    private void showApplications() {
        try {
            WSApplicationLists apps = client.getApplications();
            printApplications(apps);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * A null wrapper, a null list and an empty list all print "Empty application lists.";
     * otherwise ColumnPrinter renders the table.
     */
    public void printApplications(WSApplicationLists apps) {
        printer.reset();
        if (apps == null || apps.getApplicationList() == null
                || apps.getApplicationList().size() == 0) {
            printer.println("Empty application lists.");
            return;
        }

        ColumnPrinter.printApplicationTable(apps.getApplicationList());
    }


    /**
     * Fetches one queue by name and prints its details, reporting a ClientException on standard
     * error.
     */
    private void showQueueByName(String queueName) {
        try {
            WSQueueInfo wsQueue = client.getQueueByName(queueName);
            printQueueByName(wsQueue, queueName);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * Prints the queue's state, counters and resources, then a CONFIGURATION block when a
     * configuration exists. LEAF_QUEUE is shown as Yes or No rather than as a boolean.
     */
    public void printQueueByName(WSQueueInfo wsQueue, String queueName) {
        printer.reset();
        if (wsQueue == null) {
            printer.println("Queue with name " + queueName + " not found.");
            return;
        }

        WSQueueDetail queue = wsQueue.getQueue();
        printer.println(NAME_CONST, queue.getName());
        printer.println(LEAF_QUEUE_CONST, queue.isLeafQueue() ? "Yes" : "No");
        printer.println(OPEN_STATE_CONST, queue.getOpenState());
        printer.println(ACTIVE_STATE_CONST, queue.getActiveState());
        printer.println(EOPEN_STATE_CONST, queue.getEOpenState());
        printer.println(EACTIVE_STATE_CONST, queue.getEActiveState());
        printer.println(NUMBER_PENDING_APPLICATION_CONST, queue.getNumberPendingApplication());
        printer.println(NUMBER_RUNNING_APPLICATION_CONST, queue.getNumberRunningApplication());
        printer.println(NUMBER_PENDING_REQUEST_CONST, queue.getNumberPendingRequest());
        printer.println(NUMBER_RUNNING_CONTAINER_CONST, queue.getNumberRunningContainer());
        printer.println(NUMBER_RESERVED_CONTAINER_CONST, queue.getNumberReservedContainer());
        printer.println(RESOURCE_REQUEST_CONST, queue.getResourceRequest());
        printer.println(RESOURCE_INUSE_CONST, queue.getResourceInuse());
        printer.println(RESOURCE_RESERVED_CONST, queue.getResourceReserved());
        printer.println(CONFIGURATION_CONST, "");
        if (queue.getConfiguration() != null) {
            WSQueueConf wsQueueConf = queue.getConfiguration();
            printer.indent();
            printer.println(DESCRIPTION_CONST, wsQueueConf.getDescription());
            // Limits and allocation settings apply only to leaf queues. A parent queue's
            // configuration shows only its description and ACLs.
            if (queue.isLeafQueue()) {
                printer.println(MAX_PENDING_APPLICATION_CONST, wsQueueConf.getMaxPendingApplication());
                printer.println(MAX_RUNNING_APPLICATION_CONST, wsQueueConf.getMaxRunningApplication());
                printer.println(ALLOCATION_ORDER_POLICY_CONST, wsQueueConf.getAllocationOrderPolicy());
                printer.println(DEFAULT_RESOURCE_SELECT_CONST, wsQueueConf.getDefaultResourceSelect());
                printer.println(MAX_MASTER_SHARE_CONST, wsQueueConf.getMaxMasterShare());
                printer.println(MAX_RUNNING_APPLICATION_PER_USER_CONST, wsQueueConf.getMaxRunningApplicationPerUser());
                printer.println(MAX_ALLOCATION_UNIT_CONST, wsQueueConf.getMaxAllocationUnit());
            }

            // ACL entries are split into user and group strings; one entry can add to both. A null
            // ACL list leaves both buffers empty, but the ACL lines are still printed.
            List<WSQueueConfUser> userAcl = wsQueueConf.getUserAcl();
            StringBuffer sbUser = new StringBuffer();
            StringBuffer sbGroup = new StringBuffer();
            if (userAcl != null) {
                joinConfigUserAndGroups(userAcl, sbUser, sbGroup);
            }
            printer.println(ACL_USERS_CONST, sbUser.toString());
            printer.println(ACL_USERGROUPS_CONST, sbGroup.toString());

            List<WSQueueConfUser> adminAcl = wsQueueConf.getAdminAcl();
            StringBuffer sbAdmin = new StringBuffer();
            StringBuffer sbAdminGroup = new StringBuffer();
            if (adminAcl != null) {
                joinConfigUserAndGroups(adminAcl, sbAdmin, sbAdminGroup);
            }
            printer.println(ACL_ADMINS_CONST, sbAdmin.toString());
            // ACL_ADMINGROUPS is always the last configuration entry, so it is written with
            // printLast.
            printer.printLast(ACL_ADMINGROUPS_CONST, sbAdminGroup.toString());

            printer.retreat();
        }
    }

    /**
     * Appends every non-null user and group, each followed by ", ", then cuts the trailing
     * separator. For example, users a and b give "a, b, " (length 6, last separator at index 4 = 6
     * - 2), which becomes "a, b". Entries with a null user or group are skipped for that field
     * only.
     */
    private void joinConfigUserAndGroups(List<WSQueueConfUser> userAcl, StringBuffer sbUser, StringBuffer sbGroup) {
        for (WSQueueConfUser user : userAcl) {
            if (user.getUser() != null) {
                sbUser.append(user.getUser());
                sbUser.append(", ");
            }
            if (user.getGroup() != null) {
                sbGroup.append(user.getGroup());
                sbGroup.append(", ");
            }
        }
        // drop the trailing separator
        if (sbUser.lastIndexOf(", ") == sbUser.length() - 2) {
            // For an empty buffer, lastIndexOf returns -1 while length - 2 is -2, so nothing is
            // cut.
            sbUser.setLength(sbUser.length() - 2);
        }
        if (sbGroup.lastIndexOf(", ") == sbGroup.length() - 2) {
            sbGroup.setLength(sbGroup.length() - 2);
        }
    }

    /**
     * name is null when -name was not given; it is passed on together with the two scope flags.
     * eState is not sent to the server and only chooses which state columns the table prints.
     */
    private void showQueues(String name, boolean isRecursion, boolean isDirectChild, boolean eState) {
        try {
            WSQueues qs = client.getQueues(name, isRecursion, isDirectChild);
            printQueues(qs, eState);
        } catch (ClientException e) {
            sysErr.println(e.getLocalizedMessage());
        }
    }

    /**
     * A null wrapper, a null list and an empty list all print "Empty queue lists."; otherwise the
     * table is printed, with the effective-state choice passed on.
     */
    protected void printQueues(WSQueues qs, boolean eState) {
        printer.reset();
        if (qs == null || qs.getQueueList() == null
                || qs.getQueueList().size() == 0) {
            printer.println("Empty queue lists.");
            return;
        }
        ColumnPrinter.printQueueTable(qs.getQueueList(), eState);
    }

    /**
     * Prints the top-level command list. Each command name is left-aligned in a 40-character
     * column before its description. Locale.ENGLISH keeps the formatting independent of the
     * default locale, and %n together with the line.separator property gives platform line
     * endings.
     */
    private void showUsage() {
        String newLine = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();
        sb.append("Usage: superior [COMMAND | -help]").append(newLine);
        sb.append("   Where COMMAND is one of:").append(newLine).append(newLine);
        sb.append(String.format(Locale.ENGLISH, "   %-40s%s%n", RESOURCEPOOLS_CMD, 
                "prints resource pool status"));
        sb.append(String.format(Locale.ENGLISH, "   %-40s%s%n", RESOURCEZONES_CMD, 
                "prints resource zone status"));

        sb.append(String.format(Locale.ENGLISH, "   %-40s%s%n", QUEUES_CMD, "prints queue status"));
        sb.append(String.format(Locale.ENGLISH, "   %-40s%s%n", APPLICATIONS_CMD,
                "prints application status"));
        sb.append(String.format(Locale.ENGLISH, "   %-40s%s%n", POLICY_CMD, 
                "prints policy status"));
        sysOut.println(sb.toString());
    }
}
