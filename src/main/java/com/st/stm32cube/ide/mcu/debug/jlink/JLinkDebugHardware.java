/*
 * Connects the IDE to a GDB server for hardware debugging. It turns launch-configuration
 * attributes into the server's command-line arguments and into GDB reset and connect commands. It
 * negotiates and starts SWO trace through GDB maintenance packets. It also provides the SWT
 * settings page that edits those same attributes: createControl builds the page once,
 * initializeFrom fills it from a configuration, performApply writes it back, and setDefaults seeds
 * a new configuration. getServerStartArguments reads the attribute keys that performApply and
 * setDefaults write, so the key strings must stay in step across these methods. The reset and
 * restart strategy lists are static, so every instance shares them for both the reset commands and
 * the page's combo.
 */
package com.st.stm32cube.ide.mcu.debug.jlink;

import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.ATTR_SCAN_CHAIN_IRPRE_DEFAULT;
import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.ATTR_SCAN_CHAIN_POS_DEFAULT;
import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.DEFAULT_INIT_SPEED;
import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.DEFAULT_SWV_PORT;
import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.DEFAULT_SWV_TRACE_HCLK;
import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.RTOS_IMPLEMENTATION_CUBEIDE;
import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.RTOS_IMPLEMENTATION_JLINK;
import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.RTOS_IMPLEMENTATION_UNDEF;
import static com.st.stm32cube.ide.mcu.debug.jlink.CommonJLinkDebugHardwareConstants.SWV_MAX_DEVIATION;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalyticsUtils;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.DebugFeatureEnum;
import com.st.stm32cube.ide.mcu.debug.launch.RestartListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware;
import com.st.stm32cube.ide.mcu.debug.launch.device.ClockSettingsWidget;
import com.st.stm32cube.ide.mcu.debug.launch.device.ResetStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.device.ResetStrategy.ResetStrategySearchKey;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;
import com.st.stm32cube.ide.mcu.debug.launch.export.HardwareDebugUtil;
import com.st.stm32cube.ide.mcu.debug.launch.ui.ClipBoardDialog;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.utils.DebugSettingService;
import com.st.stm32cube.ide.mcu.debug.swv.core.SwvInfo;
import com.st.stm32cube.ide.mcu.debug.swv.core.SwvInfo.SwvConfig;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.DebugInterfaceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.rtosproxy.ui.RtosProxyLaunchWidget;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * State is split in two: per-instance widgets and listeners exist only after createControl, while
 * the static strategy lists are shared by every instance.
 */
@SuppressWarnings("restriction")
public class JLinkDebugHardware 
	extends AbstractDebugHardware 
{

    private static final String JTAG = "JTAG"; //$NON-NLS-1$
    private static final String SWD = "SWD"; //$NON-NLS-1$
    protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Default TCP port of the GDB server, kept as a decimal string because getServerStartArguments
     * and setDefaults parse it to an int, giving 2331.
     */
    private static final String DEFAULT_PORT_NUMBER = "2331"; //$NON-NLS-1$
    private static final String JLINK_PLUGIN_ID = "com.st.stm32cube.ide.mcu.debug.jlink"; //$NON-NLS-1$

    /**
     * Suffixes tried in this order by stripPackagePostfix, where the first one found after index 0
     * wins, so a shorter entry listed earlier, such as Tx, is used before a longer one such as
     * TxA.
     */
    private static final String [] MCUNAME_PACKAGE_POSTFIX = 
    	{
    		 "Ex", "Fx", "Hx", "HxA", "Ix", "IxP", "Jx", "Kx", "Px", "Tx", "TxA", 
    		 "TxN", "TxP", "TxX", "Ux", "UxA", "UxN", "UxP", "UxS", "Yx", "YxP", "YxX"
    	};

    /**
     * Static reset strategies shared by all instances; their order is also the item order of
     * comboResetStrategy, which performApply relies on when it maps a selected index back to a
     * strategy.
     */
    private static 	List<ResetStrategy> resetStrategies = new ArrayList<>();
    private static 	ArrayList<RestartStrategy> restartStrategies;
    static{
     resetStrategies.add(new ResetStrategy("None","no_reset"));

     List<String> type0Cmd = new ArrayList<>();
     // The line separator is appended here, so each command string carries its own terminator when
     // it is added to a command list.
     type0Cmd.add("monitor reset" + System.lineSeparator());
     resetStrategies.add(new ResetStrategy("Type 0: Normal","type_0_normal",type0Cmd));

         
     // Holds a single default restart strategy that refers to the reset list above; doRestartInit
     // uses it when no stored restart list can be used.
     restartStrategies =  new ArrayList<>(Arrays.asList(
         new RestartStrategy("Type 0: Normal",false,"Type 0: Normal", resetStrategies))
     );
    }
    /**
     * Holds the configuration last passed to initializeFrom or performApply; the project search
     * button uses it without a null check, so one of those calls must have run before that button
     * is pressed.
     */
    private ILaunchConfiguration currentConfig;
    private Composite settingsComp;

    private Button jtagModeBtn;
    private Button swdModeBtn;
    /**
     * Endianness has no widget: initializeFrom reads it from the configuration and performApply
     * writes it back unchanged.
     */
    private String cpuEndian;
    private Combo initSpeed;
    private Label lblUnitkHz;
    private Label lblInitialSpeed;
    private Label lblDeviceLabel;
    private Text txtIrPre;
    private Spinner txtPosition;
    private Button btnOneDevice;
    private Button btnChain;
    private Label lblScanChainPosition;
    private Label lblScanChainIRPre;
    private Button btnUseJlinkScript;
    private Text textScriptPath;
    private Button btnBrowse;
    private Button btnSearchProject;
    /**
     * The listener fields are built once in createListeners, then detached and reattached around
     * every initializeFrom so that programmatic widget updates do not fire updateLaunchDialog.
     */
    private SelectionAdapter swdModeBtnListener = null;
    private SelectionAdapter jtagModeBtnListener = null;
    private SelectionAdapter initSpeedListener = null;
    private SelectionAdapter chkSerialNumberListener = null;
    private ModifyListener txtSerialNumberListener = null;
    private ModifyListener txtDeviceNameListener = null;
    private SelectionAdapter rtosComboListener = null;
    private SelectionAdapter btnOneDeviceListener = null;
    private SelectionAdapter btnChainListener = null;
    private ModifyListener txtPositionListener = null;
    private ModifyListener txtIrPreListener = null;
    private VerifyListener txtIrPreVerifyListener = null;
    private SelectionAdapter btnUseJlinkScriptListener = null;
    private SelectionAdapter enableLiveExprBtnListener = null;
    private SelectionAdapter verifyFlashDownloadBtnListener = null;
    private SelectionAdapter resetStrategyComboListener = null;
    private ModifyListener txtScriptPathListener = null;
    private Button btnEnableLiveExpr;
    private Button btnVerifyFlashDownload;
    private Text txtSerialNumber;
    private Button btnCheckBoxSerialNumber;
    private Text txtDeviceName;
    private Combo comboRtos;
    /**
     * Maps each RTOS plugin's display name, its file name without extension, to the plugin's
     * absolute path; it is filled when the native RTOS controls are built, and
     * getServerStartArguments reads it to resolve the selected name.
     */
    private Map<String, String> rtosVariants = new HashMap<>();
    private Button btnEnableSwv;
    private ClockSettingsWidget clockSettings;
    private Text txtSwvPort;
    private Label lblSwvPortNumber;
    private Combo comboResetStrategy;
    private Button btnRtosEnabled;
    private Button btnRtosCubeIde;
    private Button btnRtosJlinkNative;
    private RtosProxyLaunchWidget compRtosImplCubeIde;
    private Composite compRtosImplJlinkNative;
    private Composite compRtosImpl;
    private Composite swvRtosComp;
    private Label labelRtos;
    /**
     * Server command line shown by the Show Command Line button; updateGdbCmdLine rebuilds it
     * after each initializeFrom and performApply, and it stays null until the first of those.
     */
    private String gdbCmdLine;
    /**
     * True when the server is not started automatically; connectionModeChanged sets it, and it is
     * used to disable settings that only apply to a locally started server.
     */
    private boolean remoteConnectionMode;

	/**
	 * Return the GDB command that allows to connect to a server
	 */
    @Override
	public void doRemote(String connection, Collection<String> commands)
	{
		// For example, a connection of localhost:2331 yields target remote localhost:2331.
		String cmd = "target remote " + connection; //$NON-NLS-1$
		addCmd(commands, cmd);
	}

    /**
     * return the default port number to use to connect to the server 
     * @return
     */
    @Override
    public String getDefaultPortNumber()
    {
        return DEFAULT_PORT_NUMBER;
    }

    /**
     * return the gdb command used to reset the core
     */
    @Override
    public void doReset( Collection<String> commands)
    {
        // Uses the type_0_normal strategy whatever the configuration holds; the overload below
        // picks the strategy stored in the launch configuration.
        ResetStrategy defaultStrategy = ResetStrategy.find("type_0_normal", resetStrategies, ResetStrategySearchKey.ATTRIBUTE);
        if(defaultStrategy != null){
            commands.addAll(defaultStrategy.getGDBCommands()); 
        }
    }

    @Override
    public void doReset(ILaunchConfiguration configuration, Collection<String> commands) throws CoreException {
        // A missing attribute defaults to type_0_normal; a stored value for which find returns
        // null adds no command at all.
        String resetAttr = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.reset_strategy","type_0_normal");
        ResetStrategy resetStrategy = ResetStrategy.find(resetAttr, resetStrategies, ResetStrategySearchKey.ATTRIBUTE);
        if(resetStrategy != null){
            commands.addAll(resetStrategy.getGDBCommands()); 
        }
    }

	/**
     * return the path to the binary to start the server
     * @return
     * @throws CoreException
     */
    @Override
    public String getServerInstallLocation(ILaunchConfiguration config) throws CoreException
    {
        try
        {
            // The external-tools plugin supplies both the install directory and the
            // platform-specific binary name, and joining the two gives the absolute executable
            // path.
            String location = MCUExternalToolsPlugin.getGdbServerLocation("com.st.stm32cube.ide.mcu.externaltools.jlink.EXECUTABLE"); //$NON-NLS-1$
            String binName = MCUExternalToolsPlugin.getBinaryName("com.st.stm32cube.ide.mcu.externaltools.jlink.EXECUTABLE"); //$NON-NLS-1$

            return Paths.get(location,binName).toAbsolutePath().toString();
        }
        catch(IllegalArgumentException | InterruptedException |
                URISyntaxException | IOException e)
        {
            // Every lookup failure is wrapped in a CoreException, so callers only have to handle
            // one exception type.
            throw new CoreException(new Status(IStatus.ERROR,
                    JLINK_PLUGIN_ID
                    , "Failed to find J-LINK install location", e)); //$NON-NLS-1$
        }
    }

    /**
     * add the gdb command used to reset and halt the core
     */
    @Override
    public void doSystemResetAndHalt(Collection<String> commands)
    {
        // Adds a plain monitor reset, independent of the reset strategy selected in the
        // configuration.
        commands.add("monitor reset");
    }

    @Override
    public String getServerWorkingDir(ILaunchConfiguration config) throws CoreException
    {
        try
        {
            String installPath = MCUExternalToolsPlugin.getGdbServerLocation(
            		"com.st.stm32cube.ide.mcu.externaltools.jlink.EXECUTABLE"); //$NON-NLS-1$
            // A null or empty location is turned into an IllegalArgumentException, so it ends in
            // the same CoreException as the other lookup failures.
            if (installPath == null || installPath.isEmpty())
                throw new IllegalArgumentException("No file returned"); //$NON-NLS-1$
            return installPath;
        }
        catch (IllegalArgumentException | InterruptedException | 
        		URISyntaxException | IOException e)
        {
            throw new CoreException(new Status(IStatus.ERROR,
                    JLINK_PLUGIN_ID, "Failed to find J-LINK working directory", //$NON-NLS-1$
                    e));
        }
    }

    @Override
    public List<String> getServerStartArguments(ILaunchConfiguration configuration) throws CoreException
    {
        // Arguments are added in a fixed order: port, -s, device, endian and speed, then interface
        // options, script, probe serial, flash verification and RTOS plugin. For example, SWD with
        // SWV enabled adds -if swd -swoport followed by the stored SWV port.
        List<String> srvArgs = new ArrayList<>();

        srvArgs.add("-port");//$NON-NLS-1$
        // The port attribute is an int; when it is absent, the default port string is parsed
        // instead, giving 2331.
        srvArgs.add(String.valueOf(configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 
                Integer.parseInt(getDefaultPortNumber()))));
        srvArgs.add("-s"); //$NON-NLS-1$
        srvArgs.add("-device"); //$NON-NLS-1$
        srvArgs.add(configuration.getAttribute(
                "com.st.stm32cube.ide.mcu.debug.jlink.device", "")); //$NON-NLS-1$
        srvArgs.add("-endian"); //$NON-NLS-1$
        srvArgs.add(configuration.getAttribute(
				"com.st.stm32cube.ide.mcu.debug.jlink.endian", "little"));
        srvArgs.add("-speed"); //$NON-NLS-1$
        srvArgs.add(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.init_speed", DEFAULT_INIT_SPEED)); //$NON-NLS-1$
        // SWD and JTAG are exclusive here: SWV options are added only in SWD mode, and scan chain
        // options only when SWD is not selected.
        if (configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swd_mode", false))
        {
        	// interface is SWD
            srvArgs.add("-if"); //$NON-NLS-1$
            srvArgs.add("swd"); //$NON-NLS-1$
            if(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_swv", false))
            {
	            srvArgs.add("-swoport"); //$NON-NLS-1$
	            srvArgs.add(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_port", DEFAULT_SWV_PORT));
            }
        }
        else if (! configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_auto",
				true))
        {
            // Reached only for JTAG with manual scan chain, while automatic mode adds nothing. The
            // IR-pre and position values go out as one comma-separated argument, so irPre 5 and
            // position 1 give -jtagconf 5,1.
            srvArgs.add("-jtagconf"); //$NON-NLS-1$
            int irPre = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_irpre",
            		ATTR_SCAN_CHAIN_IRPRE_DEFAULT);
            int chainPos = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_pos",
            		ATTR_SCAN_CHAIN_POS_DEFAULT);
            srvArgs.add(String.format("%d,%d", irPre, chainPos)); //$NON-NLS-1$
        }
        // jlinkScriptPath
        if(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_used", 
				false))
        {
	        srvArgs.add("-jlinkscriptfile"); //$NON-NLS-1$
	        srvArgs.add(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_path", "")); //$NON-NLS-1$
        }

		// Serial selection needs both the checkbox and a non-empty number; spaces are removed, so
		// a stored value of 12 34 becomes USB=1234.
		boolean jlinkCheckboxSerialNumberEnabled = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_check_serial_number",
				false);
		if (jlinkCheckboxSerialNumberEnabled) {
			String srNum = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_txt_serial_number",
					"");
			if (!srNum.isEmpty())  {
				srNum = srNum.replace(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
				srvArgs.add("-select"); //$NON-NLS-1$
				srvArgs.add("USB=" + srNum); //$NON-NLS-1$
			}
		}
        // flashVerification
        if (configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.verify_flash_download", 
				true))
        {
	        srvArgs.add("-vd"); //$NON-NLS-1$
        }
        else
        	srvArgs.add("-novd"); //$NON-NLS-1$
        
		int rtosImplementation = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.rtos_implementation",
				RTOS_IMPLEMENTATION_UNDEF);
		boolean rtosEnabled = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlinkenable_rtos",
				false);
		String selectedRtos = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.selected_rtos",
				"No RTOS");
		
	    
		// compatibility mode. If an RTOS is selected and the RTOS implementation is default, switch to J-LINK 
	    if (rtosImplementation == RTOS_IMPLEMENTATION_UNDEF && !selectedRtos.equals("No RTOS")) {
        	// For example, a configuration with an RTOS name stored but no implementation set is
        	// treated as native RTOS enabled, which matches what initializeFrom shows for it.
        	rtosImplementation = RTOS_IMPLEMENTATION_JLINK;
        	rtosEnabled =true;
	    }
        
        // The plugin argument needs all three conditions: RTOS enabled, the native implementation
        // chosen, and a real RTOS name selected.
        if (rtosEnabled) {
        	if (rtosImplementation == RTOS_IMPLEMENTATION_JLINK) {
        		if (!"No RTOS".equals(selectedRtos)) {
        			// rtosVariants is filled only when the settings page builds its native RTOS
        			// controls; while it is empty, or the stored name is not among the plugins
        			// found, no -rtos argument is added.
        			String rtosPluginPath = rtosVariants.get(selectedRtos);
        			if (rtosPluginPath != null) {
        				srvArgs.add("-rtos"); //$NON-NLS-1$
        				srvArgs.add(rtosPluginPath);
        			}
        		}
        	}
        }

        return srvArgs;
    }

    @Override
    public boolean getAutoStartDefault()
    {
        // The server is started automatically by default.
        return true;
    }

    @Override
    public Map<String, String> getServerStartEnvironment()
    {
        return Collections.emptyMap();
    }

    @Override
    public void createSWVsession(ILaunchConfiguration config, IGDBControl commandControl, DsfSession session,
            RequestMonitor requestMonitor) throws CoreException {

        // The core clock is read as a string and parsed below, so a non-numeric stored value ends
        // in the CoreException of the outer catch rather than in a failed session.
        String hclkAttr = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_trace_hclk", DEFAULT_SWV_TRACE_HCLK); //$NON-NLS-1$
        boolean isSwoClockLimited = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.limit_swo_clock.enabled",
                false);
        String maxSwoClockAttr = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.limit_swo_clock.value", "");//$NON-NLS-1$
        // A limit that is switched on but has no value is rejected before any command is sent to
        // the target.
        if (isSwoClockLimited && maxSwoClockAttr.isEmpty()) {
            throw new CoreException(new Status(IStatus.ERROR,
                    JLINK_PLUGIN_ID , "Missing SWO clock limit"));
        }

        try {
            int cpuClock = Integer.parseInt(hclkAttr);
            Optional<Integer> userMaxSwoClock;
            // An empty Optional tells getBestConfiguration that the user set no cap on the SWO
            // clock.
            if (isSwoClockLimited)
                  userMaxSwoClock = Optional.of(Integer.parseInt(maxSwoClockAttr));
            else
                userMaxSwoClock = Optional.empty();
            // Runs on the session executor once the speed-info query completes; each path ends by
            // calling done on requestMonitor, either directly or through the second
            // createSWVsession.
            DataRequestMonitor<MIInfo> speedInfoMonitor = new DataRequestMonitor<MIInfo>(session.getExecutor(), requestMonitor) {
                @Override
                protected void handleCompleted() {
                    // The reply must report two hex numbers, a base frequency and a minimum
                    // divider; for example, received: "100,2" gives baseFreq 256 and minDiv 2.
                    final Pattern validMsgPattern = Pattern.compile("received: \"([0-9a-fA-F]+),([0-9a-fA-F]+)\".*");
                    MIInfo info = getData();

                    // No matching console line means the reply was missing or had another form,
                    // which is reported as SWV being unsupported.
                    Matcher matcher = getMatchingLine(info, validMsgPattern);
                    if (matcher == null) {
                        requestMonitor.done( new Status(IStatus.ERROR, JLINK_PLUGIN_ID, "Target does not support SWV"));
                        return;
                    }
                    try {
                        long baseFreq = Long.parseLong(matcher.group(1),16);
                        int minDiv = Integer.parseInt(matcher.group(2),16);

                        // A single dataset is built, with Integer.MAX_VALUE passed to the
                        // constructor and as the dataset's last argument. The best configuration
                        // is chosen against the CPU clock, the optional user cap and
                        // SWV_MAX_DEVIATION, and a null result means no SWO clock fits.
                        SwvConfig swvConfig = new SwvInfo(Integer.MAX_VALUE)
                                .addDataset(baseFreq, minDiv, Integer.MAX_VALUE)
                                .getBestConfiguration(userMaxSwoClock, cpuClock, SWV_MAX_DEVIATION);
                        if (swvConfig != null)
                            createSWVsession(config, commandControl, session, requestMonitor, swvConfig);
                        else {
                            // The matched reply text is logged with the message, so the values
                            // that gave no fit can be seen.
                            MCULoggerPlugin.logInfoMessage(JLINK_PLUGIN_ID,"Unable to find a valid SWO frequency. Response: " + matcher.group());
                            requestMonitor.done(new Status(IStatus.ERROR, JLINK_PLUGIN_ID, "Unable to find a valid SWO frequency."));
                        }

                    }
                    catch (NumberFormatException e) {
                        // The regex only admits hex digits, so parsing fails here only when a
                        // value overflows long or int.
                        e.printStackTrace();
                        requestMonitor.done(new Status(IStatus.ERROR, JLINK_PLUGIN_ID, e.getMessage()));
                        return;
                    }
                }
            };

            // The speed query goes through GDB's maintenance packet command; its reply comes back
            // as console stream output, which getMatchingLine scans.
            ICommand<MIInfo> command = commandControl.getCommandFactory().createCLIMaintenance(commandControl.getContext(),
                    "packet qSeggerSWO:GetSpeedInfo:0");
            commandControl.queueCommand(command, speedInfoMonitor);

        } catch (NumberFormatException e) {
            // Invalid number in the launch configuration. Throw a CoreException
            throw new CoreException(new Status(IStatus.ERROR, JLINK_PLUGIN_ID, "Bad value in configuration"+e.getMessage()));
        }

    }

    /**
     * Start SWO on the target and create the SWV session
     * @param swvConfig SWO configuration to start with
     */
    private  void createSWVsession(ILaunchConfiguration config, IGDBControl commandControl,
            DsfSession session, RequestMonitor requestMonitor, SwvConfig swvConfig) {
        // Second stage: it runs after the start packet, and only an OK reply leads to creating the
        // SWV session.
        DataRequestMonitor<MIInfo> rm = new DataRequestMonitor<MIInfo>(session.getExecutor(), requestMonitor) {
            @Override
            protected void handleCompleted() {
                final Pattern validMsgPattern = Pattern.compile("received: \"OK\".*");
                MIInfo info = getData();

                Matcher matcher = getMatchingLine(info, validMsgPattern);
                if (matcher == null) {
                    requestMonitor.done( new Status(IStatus.ERROR, JLINK_PLUGIN_ID, "Could not start SWV"));
                    return;
                }

                try {
                    // The session is created only after the target has confirmed that SWO started,
                    // so a failed start leaves no session behind.
                    HardwareDebugUtil.createSWVsession(config, session, swvConfig);
                    requestMonitor.done();
                }
                catch (CoreException e) {
                    MCULoggerPlugin.logException(JLINK_PLUGIN_ID,e,"Unable to create SWV session");
                    requestMonitor.done(new Status(IStatus.ERROR, JLINK_PLUGIN_ID, e.getMessage()));
                }
            }
        };

        ICommand<MIInfo> command = commandControl.getCommandFactory().createCLIMaintenance(commandControl.getContext(),
                "packet qSeggerSWO:start:0:"+Integer.toHexString(swvConfig.swoClock));
        commandControl.queueCommand(command, rm);
    }

    @Override
    public void connectionModeChanged(boolean autoStartServer) {
        // Remote mode is the inverse of auto-start, and the steps below disable everything that
        // needs a locally started server.
        setRemoteConnectionMode(!autoStartServer);
        btnCheckBoxSerialNumber.setEnabled(autoStartServer);
        txtSerialNumber.setEnabled(autoStartServer && btnCheckBoxSerialNumber.getSelection());
        // In remote mode the native RTOS option is unavailable. If it was selected, RTOS awareness
        // is switched off and the proxy radio is disabled, so the native panel stays shown but
        // greyed.
        if (isRemoteConnectionMode()) {
            btnRtosJlinkNative.setEnabled(autoStartServer);
            if (btnRtosJlinkNative.getSelection()) {
                btnRtosEnabled.setSelection(false);
                btnRtosCubeIde.setEnabled(false);
                enableRtosImplementation(RTOS_IMPLEMENTATION_JLINK, btnRtosEnabled.getSelection());
            }
            enableScanChainControls(false);
        } else {
            // Back in auto-start mode, the native radio follows the RTOS enable checkbox and the
            // scan chain controls follow the JTAG radio.
            btnRtosJlinkNative.setEnabled(btnRtosEnabled.getSelection());
            enableScanChainControls(jtagModeBtn.getSelection());
        }
        btnVerifyFlashDownload.setEnabled(autoStartServer);
        btnUseJlinkScript.setEnabled(autoStartServer);
        // The script path controls need both the script checkbox and a locally started server.
        btnSearchProject.setEnabled(btnUseJlinkScript.getSelection() && !isRemoteConnectionMode());
        textScriptPath.setEnabled(btnUseJlinkScript.getSelection() && !isRemoteConnectionMode());
        btnBrowse.setEnabled(btnUseJlinkScript.getSelection() && !isRemoteConnectionMode());
        initSpeed.setEnabled(autoStartServer);
        lblInitialSpeed.setEnabled(autoStartServer);
        lblUnitkHz.setEnabled(autoStartServer);
        swdModeBtn.setEnabled(autoStartServer);
        jtagModeBtn.setEnabled(autoStartServer);
        txtDeviceName.setEnabled(autoStartServer);
        lblDeviceLabel.setEnabled(autoStartServer);
    }

	/* (non-Javadoc)
	 * @see com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware#initGUI()
	 */
	@Override
	public void initGUI()
	{
		updateLaunchDialog();		
	}


	/* (non-Javadoc)
	 * @see com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware#getControl()
	 */
	@Override
	public Composite getControl()
	{
		return settingsComp;
	}

	/* (non-Javadoc)
	 * @see com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware#createControl(org.eclipse.swt.widgets.Composite, com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab)
	 */
	@Override
	public void createControl(Composite parent, IDebuggerTab dt) {
		super.createControl(parent, dt);
		// The parent itself becomes the settings control returned by getControl, and the groups
		// are added to it in display order.
		settingsComp = parent;
        createGdbCmdLineInfo(settingsComp);
	    createGroupInterface(settingsComp);
                createGroupResetStrategy(settingsComp);
        createGroupJtagScanChain(settingsComp);
        createGroupSwvRtos(settingsComp);
		createGroupMisc(settingsComp);
		// Listeners are only built here; connectListeners attaches them at the end of
		// initializeFrom, so these widgets fire nothing until a configuration is loaded.
		createListeners();
	}

    private void createGdbCmdLineInfo(Composite comp) {

        Button button = new Button(settingsComp, SWT.NONE);
        button.setText("Show Command Line");
        button.setToolTipText("Show the GDB Server command line with all parameters");
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Shows whatever gdbCmdLine held after the last initializeFrom or performApply,
                // not a line built from edits that are not yet applied.
                ClipBoardDialog gdbCmdClipBoardDialog = new ClipBoardDialog(settingsComp.getShell(), gdbCmdLine);
                gdbCmdClipBoardDialog.create();
                gdbCmdClipBoardDialog.open();
            }
        });

    }

    /**
	 * Create group with gdbServer interface configuration
	 * @param parent
	 */
	private void createGroupInterface(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(7).applyTo(group);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(group);
        group.setText(Messages.JLinkDebugHardware_interface);

		// SWD mode
		swdModeBtn = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(swdModeBtn);
		swdModeBtn.setText(SWD);
		swdModeBtn.setSelection(false);
		// JTAG mode
		jtagModeBtn = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(jtagModeBtn);
		jtagModeBtn.setText(JTAG);
		// JTAG stays selected only until initializeFrom restores the stored mode.
		jtagModeBtn.setSelection(true);
		// Initial speed
		lblInitialSpeed = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(lblInitialSpeed);
		lblInitialSpeed.setText(Messages.JLinkDebugHardware_initialSpeed);
		// The combo is read-only, so setText in initializeFrom only takes effect when the stored
		// speed is one of these items.
		initSpeed = new Combo(group, SWT.READ_ONLY);
		GridDataFactory.swtDefaults().applyTo(initSpeed);
		initSpeed.setItems(new String[] {"1", "5", "10", "20", "30", "50", "100", "200", "300", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ 
        						"400","500","600","750","900","1000","1333","1600", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        						"2000","2667","3200","4000","4800","5333","6000","8000", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ 
        						"9600","12000" }); //$NON-NLS-1$ //$NON-NLS-2$
		initSpeed.select(20); // 4000 kHz
		lblUnitkHz = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(lblUnitkHz);
		lblUnitkHz.setText(Messages.JLinkDebugHardware_kHz);
        // Serial number label
        btnCheckBoxSerialNumber = new Button(group, SWT.CHECK);
        GridDataFactory.swtDefaults().applyTo(btnCheckBoxSerialNumber);
        btnCheckBoxSerialNumber.setText(Messages.JLinkDebugHardware_btnCheckBoxSerialNumber_text);
        txtSerialNumber = new Text(group, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(txtSerialNumber);
		txtSerialNumber.setText(EMPTY_STRING);
		// Enabled later only while the serial number checkbox is ticked.
		txtSerialNumber.setEnabled(false);

        // Device Name
		Composite deviceComposite = new Composite(group, SWT.NONE);
		// Spans all seven columns, so the device name sits on its own row below the interface
		// options.
		GridDataFactory.fillDefaults().grab(true,false).span(7,1).applyTo(deviceComposite);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(deviceComposite);
        
        lblDeviceLabel = new Label(deviceComposite, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(lblDeviceLabel);
		lblDeviceLabel.setText(Messages.JLinkDebugHardware_deviceName);
        txtDeviceName = new Text(deviceComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(txtDeviceName);
		txtDeviceName.setText(EMPTY_STRING); 
	}

	/**
	 * Create group with JTAG scan chain configuration
	 * @param parent
	 */
	private void createGroupJtagScanChain(Composite parent)
	{
		Group group = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(6).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        group.setText(Messages.JLinkDebugHardware_jTagScanChain);

		btnOneDevice = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(btnOneDevice);
		// Automatic detection is the default; the manual position and IR-pre fields are enabled
		// only when the manual radio is chosen and JTAG is active.
		btnOneDevice.setSelection(true);
		btnOneDevice.setText(Messages.JLinkDebugHardware_auto);
		btnChain = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(btnChain);
		btnChain.setText(Messages.JLinkDebugHardware_manual);
		// scan chain position
		lblScanChainPosition = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(lblScanChainPosition);
		lblScanChainPosition.setText(Messages.JLinkDebugHardware_position);
		txtPosition = new Spinner(group, SWT.BORDER);
		GridDataFactory.swtDefaults().applyTo(txtPosition);
		txtPosition.setToolTipText(Messages.JLinkDebugHardware_TOOLTIP_position);

		// scan chain IR pre
		lblScanChainIRPre = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(lblScanChainIRPre);
		lblScanChainIRPre.setText(Messages.JLinkDebugHardware_IRPre);
		// A plain text field rather than a spinner: the verify listener limits typing to digits,
		// and performApply falls back to the default value when parsing fails.
		txtIrPre = new Text(group, SWT.BORDER);
		GridDataFactory.swtDefaults()
		.hint(100,-1)
		.applyTo(txtIrPre);
		txtIrPre.setToolTipText(Messages.JLinkDebugHardware_TOOLTIP_IRPre);
	}

	/**
	 * Create group with misc configuration
	 * @param parent
	 */
	private void createGroupMisc(Composite parent)
	{
		// Misc Group : useJLinkScript + script path + live expressions + verify flash download
		Group group = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(group);
		GridDataFactory.fillDefaults().grab(true,false).applyTo(group);
        group.setText(Messages.JLinkDebugHardware_misc);
        // JScript
        Composite composite = new Composite(group, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(4).applyTo(composite);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(composite);

        // JScript label
        btnUseJlinkScript = new Button(composite, SWT.CHECK);
        GridDataFactory.swtDefaults().applyTo(btnUseJlinkScript);
        btnUseJlinkScript.setText(Messages.JLinkDebugHardware_useJLinkScriptFile);
        // JScr Path label
        textScriptPath = new Text(composite, SWT.BORDER);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(200, -1)
        .applyTo(textScriptPath);
        // button search
        btnSearchProject = new Button(composite, SWT.NONE);
        GridDataFactory.swtDefaults().applyTo(btnSearchProject);
        btnSearchProject.setText(Messages.JLinkDebugHardware_searchProject);
        btnSearchProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				 IWorkspace workspace = ResourcesPlugin.getWorkspace();
				 // Reads currentConfig, so initializeFrom or performApply must have run before
				 // this button is pressed.
				 IProject project = workspace.getRoot().getProject(getProjectName(currentConfig));
				 File projectFile = project.getLocation().toFile();
				 
				 ListDialog dialog = new ListDialog(parent.getShell());
				 dialog.setContentProvider(ArrayContentProvider.getInstance());
				 dialog.setLabelProvider(new LabelProvider() {
					@Override
					public String getText(Object element) {
						// Entries are File objects from getFiles, and only their bare names are
						// listed.
						if(element instanceof File)
						{
							return ((File)element).getName();
						}
						return null;
					}
				});
				 // The search is recursive and case-insensitive, so Board.JLinkScript is
				 // lowercased to board.jlinkscript and matches.
				 dialog.setInput(getFiles(projectFile, ".*[.]jlinkscript", false)); //$NON-NLS-1$
				 dialog.setTitle(Messages.JLinkDebugHardware_TITLE_fileSelection);
				 dialog.setMessage(Messages.JLinkDebugHardware_jLinkScriptFilesFoundInProject);
				 
				 dialog.open();
				 Object []result = dialog.getResult();
				 // Cancel or an empty selection leaves the path text unchanged; otherwise only the
				 // first selected file is used.
				 if(result != null && result.length > 0){
					 Object selection = result[0];
					 if(selection instanceof File)
					 {
						 String path = ((File)selection).getAbsolutePath();
						 // Setting the text fires the script path modify listener, which then
						 // updates the dialog.
						 textScriptPath.setText(path); 
					 }
				 }
			}

		});
        // button browse
        btnBrowse = new Button(composite, SWT.NONE);
        GridDataFactory.swtDefaults().applyTo(btnBrowse);
        btnBrowse.setText(Messages.JLinkDebugHardware_browse);
        btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A relative path is resolved against the server working directory. If that lookup
				// fails, the path stays relative, and getAbsoluteFile below resolves it against
				// the process working directory.
				IPath path = new Path(textScriptPath.getText());
				if(!path.isAbsolute()) {
					try {
						path = new Path(getServerWorkingDir(null)).append(path);
					} catch (CoreException e1) {
						e1.printStackTrace();
					}
				}
				File file = path.toFile().getAbsoluteFile();
				// A path that is not a directory, including one that does not exist, is replaced
				// by its parent, so the dialog opens in the containing folder.
				if(!file.isDirectory()){
					file = file.getParentFile();
				}
				
				FileDialog dialog = new FileDialog(parent.getShell());
				dialog.setFilterPath(file.getAbsolutePath());
				
				String newPath = dialog.open();
				// A cancelled dialog returns null, and the current text is kept.
				if(newPath != null)
					textScriptPath.setText(newPath);
			}
		});

    	// Enable live expressions configuration
        btnEnableLiveExpr = new Button(group, SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(btnEnableLiveExpr);
		btnEnableLiveExpr.setText(Messages.JLinkDebugHardware_enableLiveExpression);
		// Verify flash download configuration
        btnVerifyFlashDownload = new Button(group, SWT.CHECK);
		GridDataFactory.swtDefaults().applyTo(btnVerifyFlashDownload);
		btnVerifyFlashDownload.setText(Messages.JLinkDebugHardware_verifyFlashDownload);

	}

	private void createGroupSwvRtos(Composite parent) {

        swvRtosComp = new Composite(parent, SWT.NONE);
        // Two columns place the SWV and RTOS groups side by side, with no outer margin.
        GridLayoutFactory.swtDefaults().numColumns(2).margins(0,0).applyTo(swvRtosComp);        
        GridDataFactory.fillDefaults().grab(true, false).applyTo(swvRtosComp);
        
        createGroupSwv(swvRtosComp);
        createGroupRtos(swvRtosComp);
    }
	
	private void createGroupSwv(Composite parent) {

        Group group = new Group(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(group);        
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        group.setText(Messages.JLinkDebugHardware_SWV);

        btnEnableSwv = new Button(group, SWT.CHECK);
        GridDataFactory.swtDefaults().span(2,1).applyTo(btnEnableSwv);
        btnEnableSwv.setText(Messages.JLinkDebugHardware_Enable);

        // The clock widget also receives the debugger tab; performApply and
        // getConfigurationErrorMsg read its values back.
        clockSettings = new ClockSettingsWidget(group, SWT.NONE, getDebuggerTab());
        GridDataFactory.swtDefaults().span(2,1).applyTo(clockSettings);

        lblSwvPortNumber = new Label(group, SWT.NONE);
        GridDataFactory.swtDefaults().applyTo(lblSwvPortNumber);
        lblSwvPortNumber.setText(Messages.JLinkDebugHardware_PortNumber);

        txtSwvPort = new Text(group, SWT.BORDER);
        GridDataFactory.swtDefaults().hint(100,-1).applyTo(txtSwvPort);
        
        // These SWV listeners are attached once here and, unlike the ones built in
        // createListeners, are not removed during initializeFrom.
        btnEnableSwv.addSelectionListener(new SelectionAdapter() {
           @Override
            public void widgetSelected(SelectionEvent e) {
                enableSwvControls(btnEnableSwv.getSelection());
                updateLaunchDialog();
            }
        });

        txtSwvPort.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                updateLaunchDialog();
            }
        });

        txtSwvPort.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
		         // A typed character must be a digit or a control character such as backspace, so
		         // the port field only takes numbers.
		         e.doit = Character.isDigit(e.character) || Character.isISOControl(e.character);
            }
        });
    }

    private Composite createRtosControlJlinkNative(Composite parent) {

        Composite jlinkNativeComp = new Composite(parent,SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(jlinkNativeComp);        
        GridDataFactory.fillDefaults().grab(true, false).applyTo(jlinkNativeComp);
        
        labelRtos = new Label(jlinkNativeComp, SWT.NONE);
        labelRtos.setText(Messages.JLinkDebugHardware_selectRtosVariant);

        try {
            // The server directory is looked up with a null configuration; if that fails, the map
            // stays empty and the combo gets no items.
            rtosVariants =  findSupportedRTOSVariants(getServerWorkingDir(null));
        } catch (CoreException e) {
            e.printStackTrace();
        }
		// Names are sorted, so the combo order does not depend on the order of the directory
		// listing.
		List<String> rtosDisplayNames = rtosVariants.keySet().stream().sorted().collect(Collectors.toList());
        comboRtos = new Combo(jlinkNativeComp,SWT.READ_ONLY);
        comboRtos.setItems(rtosDisplayNames.toArray(new String []{}));
        // The first item is preselected; initializeFrom then replaces it with the stored name if
        // that name is among the items.
        comboRtos.select(0);
        return jlinkNativeComp;
    }

    private RtosProxyLaunchWidget createRtosControlCubeIde(Composite parent) {
        RtosProxyLaunchWidget rtosProxySettings = new RtosProxyLaunchWidget(parent,SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(rtosProxySettings);      
        // Any change inside the proxy widget refreshes the launch dialog, the same way the other
        // controls do.
        rtosProxySettings.setAttributeChangedListener(new Runnable() {
            @Override
            public void run() {
                updateLaunchDialog();
            }
          });        
        return rtosProxySettings;
    }

    /*
     * Show the controls of the given RTOS implementation (2 = J-Link, otherwise RTOS Proxy)
     */
    private void enableRtosImplementation(int rtosImplementation, boolean enabled) {
        // Does nothing until the StackLayout has been set, which createGroupRtos does only after
        // both panels are built.
        if (compRtosImpl.getLayout() instanceof StackLayout) {
            StackLayout rtosStack = (StackLayout) compRtosImpl.getLayout();
            if (rtosImplementation == RTOS_IMPLEMENTATION_JLINK) {
                // The native panel's combo and label follow the enable flag, while the hidden
                // proxy panel is disabled.
                rtosStack.topControl = compRtosImplJlinkNative;
                comboRtos.setEnabled(enabled);
                labelRtos.setEnabled(enabled);
                compRtosImplCubeIde.setEnabled(false);
            }
            else {
                // Any value other than the native constant shows the proxy panel; only that panel
                // is enabled, and the native combo keeps its previous enabled state.
                rtosStack.topControl = compRtosImplCubeIde;
                compRtosImplCubeIde.setEnabled(enabled);
            }
            // requestLayout makes the stack lay out again, so the new top control becomes visible.
            compRtosImpl.requestLayout();
        }
        
    }
    
	private void createGroupRtos(Composite parent) {

        
        Group groupRtos = new Group(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(3).applyTo(groupRtos);        
        GridDataFactory.fillDefaults().grab(true, false).applyTo(groupRtos);
        groupRtos.setText("RTOS Kernel Awareness");
        
        btnRtosEnabled = new Button(groupRtos, SWT.CHECK);
        btnRtosEnabled.setText("Enable"); //$NON-NLS-1$
        GridDataFactory.fillDefaults().span(1,1).applyTo(btnRtosEnabled);

        btnRtosCubeIde = new Button(groupRtos, SWT.RADIO);
        btnRtosCubeIde.setText("RTOS Proxy"); //$NON-NLS-1$
        btnRtosCubeIde.setToolTipText("Enable kernel awareness provided by STM32 CubeIDE RTOS Proxy"); //$NON-NLS-1$

        btnRtosJlinkNative = new Button(groupRtos, SWT.RADIO);
        btnRtosJlinkNative.setText("J-Link"); //$NON-NLS-1$
        btnRtosJlinkNative.setToolTipText("Enable kernel awareness provided by J-Link"); //$NON-NLS-1$


        // Both implementation panels are children of compRtosImpl, and the stack shows one of them
        // at a time.
        StackLayout typeStack = new StackLayout();
        
        
        compRtosImpl = new Composite(groupRtos, SWT.NONE); 
        compRtosImplCubeIde = createRtosControlCubeIde(compRtosImpl);
        compRtosImplJlinkNative = createRtosControlJlinkNative(compRtosImpl);
        
        // The layout is set only after both panels exist, and enableRtosImplementation checks for
        // it before switching.
        compRtosImpl.setLayout(typeStack);
        GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(compRtosImpl);
        
        btnRtosEnabled.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnRtosCubeIde.setEnabled(btnRtosEnabled.getSelection());
				// In remote mode the native radio stays disabled, and enabling RTOS forces the
				// proxy choice.
				if (! isRemoteConnectionMode()) {
					btnRtosJlinkNative.setEnabled(btnRtosEnabled.getSelection());
				} else if (btnRtosEnabled.getSelection()){
					btnRtosJlinkNative.setSelection(false);
					btnRtosCubeIde.setSelection(true);
				}
				// Whichever radio ends up selected decides which panel is shown and whether it is
				// enabled.
				if (btnRtosJlinkNative.getSelection()) {
					enableRtosImplementation(RTOS_IMPLEMENTATION_JLINK,btnRtosEnabled.getSelection());
				}
				else {
					enableRtosImplementation(RTOS_IMPLEMENTATION_CUBEIDE,btnRtosEnabled.getSelection());
				}
				updateLaunchDialog();
			}
		});

        
        btnRtosCubeIde.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                enableRtosImplementation(RTOS_IMPLEMENTATION_CUBEIDE,btnRtosEnabled.getSelection());
                updateLaunchDialog();
            }
        });
        
        btnRtosJlinkNative.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                enableRtosImplementation(RTOS_IMPLEMENTATION_JLINK,btnRtosEnabled.getSelection());
                updateLaunchDialog();
            }
        });
        
    }
	
	private void createGroupResetStrategy(Composite parent){
	    Group group = new Group(parent,SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(group);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
	    Label resetLbl = new Label(group, SWT.NONE);
	    resetLbl.setText("Reset strategy");
	    
	    comboResetStrategy = new Combo(group,SWT.READ_ONLY);
		// Items follow the order of resetStrategies, so a combo index equals a list index in
		// performApply.
		List<String> dspNames = new ArrayList<>();
		resetStrategies.forEach((strat) -> {
		    dspNames.add(strat.getDisplayName());
		});
	    comboResetStrategy.setItems(dspNames.toArray(new String []{}));
	}
	
	/**
	 * Returns an empty map for a null or empty directory, or when the GDBServer subfolder does not
	 * exist.
	 */
	private static Map<String, String> findSupportedRTOSVariants(String jlinkServerInstallDirectoryPath) {
		
		Map<String, String> pluginPaths = new HashMap<>();
		
		if (jlinkServerInstallDirectoryPath == null || jlinkServerInstallDirectoryPath.isEmpty())
			return pluginPaths;
        
        // Plugins are searched only directly inside the GDBServer subfolder, not in deeper
        // folders.
        File pluginDir = Paths.get(jlinkServerInstallDirectoryPath, "GDBServer").toFile();
		if(pluginDir == null || !pluginDir.exists())
			return pluginPaths;
			
		File[] files =  pluginDir.listFiles();
		
		// For example, RTOSPlugin_Sample.dll is stored under the key RTOSPlugin_Sample, and a name
		// without a dot is kept whole. If two files share a base name, the one listed last wins.
		for (File f: files) 
			if (f.getName().startsWith("RTOSPlugin_"))//$NON-NLS-1$
			{
				String fileName = f.getName();
				if (-1 != fileName.lastIndexOf('.'))
				fileName = fileName.substring(0,fileName.lastIndexOf('.'));
				pluginPaths.put(fileName, f.getAbsolutePath());   
			}
			
		return pluginPaths;
	}
	
	/**
	 * Walks the tree breadth-first from root, using queue as a FIFO. Directories are both queued
	 * and tested, so a directory name can also match.
	 */
	private File[] getFiles(File root, String regex, boolean caseSensitive){
		 List<File> files= new ArrayList<>();
		 List<File> queue = new ArrayList<>();
	     queue.add(root);
	     while (queue.size()!=0) {
	         // listFiles returns null for plain files and unreadable folders, and such entries are
	         // skipped.
	         File[] children = queue.remove(0).listFiles();
	         if (children!=null) {
	             for (int i = 0; i < children.length; i++)
	             {
	            	File child = children[i];
	                String currName = child.getName(); 
	                if(child.isDirectory())
	                	queue.add(child);
	                // Only the candidate name is lowercased, so the regex itself must be written
	                // in lowercase for case-insensitive matching to work.
	                if (!caseSensitive)
	                    currName = currName.toLowerCase();
	                // matches requires the whole name to fit, so the regex must cover the full
	                // file name and not just its extension.
	                if(currName.matches(regex))
	                	files.add(child);
	             }
	         }
	     }
	     return files.toArray(new File[files.size()]);
	 } 
	
	
	/* (non-Javadoc)
	 * @see com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) 
	{
        // Listeners are detached first, so filling the widgets below does not call
        // updateLaunchDialog for every field; they are reattached at the end.
        disconnectListeners();
		// Page updates are suspended for the same reason and turned back on just before the
		// listeners return.
		getDebuggerTab().setPerformPageUpdate(false);
		currentConfig = configuration;
        // The locals start at the same defaults as the getAttribute calls; if reading stops with a
        // CoreException, the fields not yet read keep these defaults.
        boolean swdMode = false;
        String speed = EMPTY_STRING;
        boolean scanChainAuto = true;
        int scanChainPos = ATTR_SCAN_CHAIN_POS_DEFAULT;
        int scanChainIrPre = ATTR_SCAN_CHAIN_IRPRE_DEFAULT;
        boolean jlinkScriptUsed = false;
    	String jlinkScriptPath = EMPTY_STRING;
        boolean enableLiveExpr = false;
        boolean verifyFlashDownload = true;
		boolean jlinkCheckboxSerialNumber = false;
		String jlinkTxtSerialNumber = EMPTY_STRING;
		String cpuDevice = EMPTY_STRING;
		String selectedRtosAware = "No RTOS";
		int rtosImplementation = RTOS_IMPLEMENTATION_UNDEF;
		boolean enableSwv = false;
		String swvPort = EMPTY_STRING;
		String swvTraceHCLK = EMPTY_STRING;
		boolean isSwoClockLimited = false;
		String maxSwoClock = EMPTY_STRING;
		String resetStrategy = "type_0_normal";
        boolean rtosEnabled = false;

        try
        {
            swdMode = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swd_mode", false);
        	cpuEndian = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.endian", "little");
        	cpuDevice = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.device", EMPTY_STRING); //$NON-NLS-1$
        	speed = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.init_speed", DEFAULT_INIT_SPEED);
			jlinkCheckboxSerialNumber = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_check_serial_number", false);
			jlinkTxtSerialNumber = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_txt_serial_number","");            
            scanChainAuto = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_auto", true);
            scanChainPos = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_pos", ATTR_SCAN_CHAIN_POS_DEFAULT);
            scanChainIrPre = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_irpre", ATTR_SCAN_CHAIN_IRPRE_DEFAULT);
            jlinkScriptUsed = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_used", false);
            jlinkScriptPath = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_path", "");
            enableLiveExpr = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr", false);
            verifyFlashDownload = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.verify_flash_download", true);
            selectedRtosAware = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.selected_rtos", "No RTOS");
            rtosImplementation = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.rtos_implementation", RTOS_IMPLEMENTATION_UNDEF);
            rtosEnabled = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlinkenable_rtos", false);
            enableSwv = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_swv", false);	
            swvPort = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_port", DEFAULT_SWV_PORT);
            // The core clock is read through DebugSettingService rather than getAttribute, and
            // setDefaults writes it through the matching setter.
            swvTraceHCLK = DebugSettingService.getCpuClock(configuration,"com.st.stm32cube.ide.mcu.debug.launch.swv_trace_hclk", DEFAULT_SWV_TRACE_HCLK);
            isSwoClockLimited = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.limit_swo_clock.enabled",false);
            maxSwoClock = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.limit_swo_clock.value","");
            resetStrategy = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.reset_strategy","type_0_normal");
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }

        btnOneDevice.setSelection(scanChainAuto);
        btnChain.setSelection(!scanChainAuto);
        txtPosition.setSelection(scanChainPos);
        txtIrPre.setText(String.valueOf(scanChainIrPre));

		swdModeBtn.setSelection(swdMode);
		jtagModeBtn.setSelection(!swdMode);
		// Called before the SWV checkbox is restored; it is called again further down, once that
		// selection is known.
		swdModeEnabled(swdMode);
		// The combo is read-only, so a stored speed that is not in the item list leaves the
		// current selection.
		initSpeed.setText(speed);
        btnCheckBoxSerialNumber.setSelection(jlinkCheckboxSerialNumber);
        txtSerialNumber.setEnabled(jlinkCheckboxSerialNumber);
        txtSerialNumber.setText(jlinkTxtSerialNumber);

        txtDeviceName.setText(cpuDevice);
        btnUseJlinkScript.setSelection(jlinkScriptUsed);
        // Enables or disables the script path, search and browse controls to match the checkbox,
        // without checking connection mode.
        jlinkScriptEnabled(jlinkScriptUsed);
        textScriptPath.setText(jlinkScriptPath);
        btnEnableLiveExpr.setSelection(enableLiveExpr);
        btnVerifyFlashDownload.setSelection(verifyFlashDownload);
        // Has no effect if the stored name is not one of the plugins found for the combo.
        comboRtos.setText(selectedRtosAware);
    
        // The proxy widget reads its own attributes from the same configuration.
        compRtosImplCubeIde.initializeFrom(configuration);

		// An undefined implementation with an RTOS name stored is resolved as in
		// getServerStartArguments. With No RTOS, the proxy implementation is chosen and RTOS stays
		// disabled.
		if (rtosImplementation == RTOS_IMPLEMENTATION_UNDEF) {

			if (!selectedRtosAware.equals("No RTOS")) {
				rtosImplementation = RTOS_IMPLEMENTATION_JLINK;
				rtosEnabled = true;
			}

			else {
				rtosImplementation = RTOS_IMPLEMENTATION_CUBEIDE;
			}
		}

        // Both implementation radios follow the enable checkbox here; only connectionModeChanged
        // restricts them for remote mode.
        btnRtosEnabled.setSelection(rtosEnabled);
        btnRtosCubeIde.setEnabled(rtosEnabled);
        btnRtosJlinkNative.setEnabled(rtosEnabled);
        
		if (rtosImplementation == RTOS_IMPLEMENTATION_JLINK) {
            btnRtosJlinkNative.setSelection(true);
            enableRtosImplementation(RTOS_IMPLEMENTATION_JLINK, rtosEnabled);            
        }
        else {
            btnRtosCubeIde.setSelection(true);
            enableRtosImplementation(RTOS_IMPLEMENTATION_CUBEIDE, rtosEnabled);            
        }
        
        btnEnableSwv.setSelection(enableSwv);
        // This second call runs with btnEnableSwv already restored, so the SWV controls match the
        // stored setting when the core supports SWV.
        swdModeEnabled(swdMode);
       
        txtSwvPort.setText(swvPort);
        clockSettings.setCoreClock(swvTraceHCLK);
		clockSettings.setMaxSwoClock(maxSwoClock, isSwoClockLimited);
		

		// A stored strategy that no longer exists falls back to type_0_normal; if that also
		// returns null, the combo text is set to an empty string.
		ResetStrategy rstStrat = ResetStrategy.find(resetStrategy, resetStrategies, ResetStrategySearchKey.ATTRIBUTE);
		if(rstStrat == null)
			rstStrat = ResetStrategy.find("type_0_normal", resetStrategies, ResetStrategySearchKey.ATTRIBUTE);
		String rstStratDspName  =  rstStrat != null ? rstStrat.getDisplayName() : "";
		comboResetStrategy.setText(rstStratDspName);

		// Rebuilt from the loaded configuration, so the command line dialog matches what was just
		// shown.
		updateGdbCmdLine(configuration);

		getDebuggerTab().setPerformPageUpdate(true);
		connectListeners();
	}

    private void updateGdbCmdLine(ILaunchConfiguration config) {
        List<String> command = new ArrayList<>();
        try {
            // The executable path does not depend on the configuration, so null is passed; on any
            // CoreException the previous command line is kept.
            String serverInstallLocation = getServerInstallLocation(null);
            List<String> serverStartArguments = getServerStartArguments(config);
            command.add(serverInstallLocation);
            command.addAll(serverStartArguments);
            // Joined with single spaces and no quoting; the result is used only by the display
            // dialog.
            gdbCmdLine = String.join(" ", command); //$NON-NLS-1$
        } catch (CoreException e) {
            MCULoggerPlugin.logException(JLINK_PLUGIN_ID, e);
        }
    }

	private void createListeners() {

		swdModeBtnListener = new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				// SWD mode disables the scan chain controls and enables SWV where the core
				// supports it.
				swdModeEnabled(true);	updateLaunchDialog();
			}};

		jtagModeBtnListener = new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				swdModeEnabled(false);	updateLaunchDialog();
			}};

		initSpeedListener = new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				updateLaunchDialog();
			}};

		chkSerialNumberListener = new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				// The serial number text is editable only while its checkbox is ticked.
				txtSerialNumber.setEnabled(btnCheckBoxSerialNumber.getSelection());
				updateLaunchDialog();
			}};

		txtSerialNumberListener = new ModifyListener() {
			@Override public void modifyText(ModifyEvent e) {
				updateLaunchDialog();
			}};

		txtDeviceNameListener = new ModifyListener() {
			@Override public void modifyText(ModifyEvent e) {
				updateLaunchDialog();
			}};

	    rtosComboListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				updateLaunchDialog();
			}};			

		btnOneDeviceListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Automatic detection disables the manual position and IR-pre fields.
				autoScanChainSelected(true);
				updateLaunchDialog();
			}
		};
		btnChainListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				autoScanChainSelected(false);
				updateLaunchDialog();
			}
		};
		txtPositionListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchDialog();
			}
		};
		txtIrPreListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchDialog();
			}
		};
		// Applies the same digits-only rule as the SWV port field, but this listener is attached
		// and removed together with the others.
		txtIrPreVerifyListener = new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
		         e.doit = Character.isDigit(e.character) || Character.isISOControl(e.character);							
			}
		};
		btnUseJlinkScriptListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// jlinkScriptEnabled calls updateLaunchDialog itself, so this listener does not.
				jlinkScriptEnabled(btnUseJlinkScript.getSelection());
			}
		};
		txtScriptPathListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchDialog();
			}
		};
		enableLiveExprBtnListener = new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				updateLaunchDialog();
			}};

		verifyFlashDownloadBtnListener = new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				updateLaunchDialog();
			}};
	   resetStrategyComboListener = new SelectionAdapter() {
        @Override public void widgetSelected(SelectionEvent e) {
            updateLaunchDialog();
        }
    };

		
	}

	/**
	 * createControl must run first: SWT rejects a null listener in these remove calls, and the
	 * fields stay null until createListeners has run.
	 */
	private void disconnectListeners() {
		swdModeBtn.removeSelectionListener(swdModeBtnListener);
		jtagModeBtn.removeSelectionListener(jtagModeBtnListener);
		initSpeed.removeSelectionListener(initSpeedListener);
        btnCheckBoxSerialNumber.removeSelectionListener(chkSerialNumberListener);
		txtSerialNumber.removeModifyListener(txtSerialNumberListener);
		txtDeviceName.removeModifyListener(txtDeviceNameListener);
        btnOneDevice.removeSelectionListener(btnOneDeviceListener);	
        btnChain.removeSelectionListener(btnChainListener);	
        txtPosition.removeModifyListener(txtPositionListener);
        txtIrPre.removeModifyListener(txtIrPreListener);
        txtIrPre.removeVerifyListener(txtIrPreVerifyListener);
        btnUseJlinkScript.removeSelectionListener(btnUseJlinkScriptListener);
        textScriptPath.removeModifyListener(txtScriptPathListener);
        btnEnableLiveExpr.removeSelectionListener(enableLiveExprBtnListener);
        btnVerifyFlashDownload.removeSelectionListener(verifyFlashDownloadBtnListener);
        comboRtos.removeSelectionListener(rtosComboListener);
        comboResetStrategy.removeSelectionListener(resetStrategyComboListener);
	}
	/**
	 * Attaches exactly the listener objects removed above, so the two methods must list the same
	 * widgets.
	 */
	private void connectListeners() {
		swdModeBtn.addSelectionListener(swdModeBtnListener);
		jtagModeBtn.addSelectionListener(jtagModeBtnListener);
		initSpeed.addSelectionListener(initSpeedListener);
        btnCheckBoxSerialNumber.addSelectionListener(chkSerialNumberListener);
		txtSerialNumber.addModifyListener(txtSerialNumberListener);
		txtDeviceName.addModifyListener(txtDeviceNameListener);
        btnOneDevice.addSelectionListener(btnOneDeviceListener);	
        btnChain.addSelectionListener(btnChainListener);	
        txtPosition.addModifyListener(txtPositionListener);
        txtIrPre.addModifyListener(txtIrPreListener);
        txtIrPre.addVerifyListener(txtIrPreVerifyListener);
        btnUseJlinkScript.addSelectionListener(btnUseJlinkScriptListener);
        textScriptPath.addModifyListener(txtScriptPathListener);
        btnEnableLiveExpr.addSelectionListener(enableLiveExprBtnListener);
        btnVerifyFlashDownload.addSelectionListener(verifyFlashDownloadBtnListener);
        comboRtos.addSelectionListener(rtosComboListener);
        comboResetStrategy.addSelectionListener(resetStrategyComboListener);
	}


	/**
	 * Writes every page value back, along with fixed settings such as the extended-remote command,
	 * all-stop mode, remote start mode and the process factory, then refreshes the command line.
	 */
	public void performApply(final ILaunchConfigurationWorkingCopy configuration)
	{
		currentConfig = configuration;
		// performApply stores target extended-remote, while doRemote builds a plain target remote
		// command.
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.remoteCommand", 
				"target extended-remote");
		// swd mode
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swd_mode", 
				swdModeBtn.getSelection());
		// Endian
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.endian", 
				cpuEndian);
		// Initial speed
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.init_speed", 
				initSpeed.getText());
		// Serial number
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_check_serial_number",
				btnCheckBoxSerialNumber.getSelection());

		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_txt_serial_number", txtSerialNumber.getText());

		// Device Name
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.device", 
				txtDeviceName.getText());

		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlinkenable_rtos", btnRtosEnabled.getSelection());
		// If neither radio is selected, the stored implementation is left as it was.
		if (btnRtosCubeIde.getSelection()) 
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.rtos_implementation", RTOS_IMPLEMENTATION_CUBEIDE);
        else if (btnRtosJlinkNative.getSelection())
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.rtos_implementation", RTOS_IMPLEMENTATION_JLINK);
		
		// The combo text is saved even when RTOS is disabled or the proxy is chosen;
		// getServerStartArguments ignores it in those cases.
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.selected_rtos", 
				comboRtos.getText());
				
		compRtosImplCubeIde.performApply(configuration);
		
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_auto", 
				btnOneDevice.getSelection()); 
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_pos", 
				txtPosition.getSelection());
		try
		{
			// An empty field fails to parse, and ATTR_SCAN_CHAIN_IRPRE_DEFAULT is stored instead.
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_irpre", 
					Integer.parseInt(txtIrPre.getText()));
		}
		catch (NumberFormatException e)
		{
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_irpre", ATTR_SCAN_CHAIN_IRPRE_DEFAULT);
		}
		// JScript
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_used", btnUseJlinkScript.getSelection());
		// The path is trimmed, so surrounding spaces do not reach the script file argument.
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_path", textScriptPath.getText().trim());

		// Live expression
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr", 
				btnEnableLiveExpr.getSelection());
		
		
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", false);
		configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", 
				"remote");
		configuration.setAttribute("process_factory_id",
				"com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugProcessFactory");
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.verify_flash_download", btnVerifyFlashDownload.getSelection());

		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_swv", btnEnableSwv.getSelection());
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_port", txtSwvPort.getText());
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_trace_hclk", clockSettings.getCoreClock());
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.limit_swo_clock.enabled", clockSettings.isSwoClockLimited());
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.limit_swo_clock.value", clockSettings.getMaxSwoClock());
		
		// The access port stays 0 unless the build configuration yields a core that reports its
		// own access port number.
		String apId = "0";
		IConfiguration buildConfig = MCUDebugPlugin.getConfigFromDebugLaunch(configuration);
		if (buildConfig != null) {
			Core core = TargetHelper.getCoreFromConfig(buildConfig).orElse(null);
			if(core != null) {
				apId = core.getAPNum();
			}
		}
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.access_port_id",apId);
		
		// A selection index of -1, or one outside the list, leaves the stored strategy unchanged.
		int rstSel = comboResetStrategy.getSelectionIndex();
		if(rstSel >= 0 && rstSel < resetStrategies.size()){
		    configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.reset_strategy", resetStrategies.get(rstSel).getLaunchAttribute());
		}

		// Keeps the displayed command line in step with what was just saved.
		updateGdbCmdLine(configuration);
	}

	public void setDefaults(final ILaunchConfigurationWorkingCopy configuration)
	{
		// A new configuration defaults to SWD, whereas the page's radio starts on JTAG until a
		// configuration is loaded.
		boolean swdMode = true;
		String port = DEFAULT_PORT_NUMBER;
		String endianParam = "little";

		String deviceParam = EMPTY_STRING;

        try {
            IConfiguration buildConfig = MCUDebugPlugin.getConfigFromDebugLaunch(configuration);
            // The device name is taken from the build's MCU only for this toolchain integration,
            // and stays empty otherwise. For example, ABC123Tx is stored as ABC123.
            if ((buildConfig != null) && ToolChainHelper.isArmBareToolchainIntegration(buildConfig)) {
                //get mcu from current build configuration
                Mcu mcu = TargetHelper.getMcu(buildConfig);
                if(mcu != null){
                    deviceParam = mcu.getName();
                    if (deviceParam != null)
                        deviceParam = stripPackagePostfix(deviceParam);
                }
                else
                    deviceParam = EMPTY_STRING;
            }
        } catch (CoreException e) {
            // A lookup failure is logged, and the remaining defaults are still written.
            MCULoggerPlugin.logException(JLINK_PLUGIN_ID,e);
        }
	 
		// cpu endianess
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.endian", endianParam);

		// Device name
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.device", deviceParam);

		// swd mode
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swd_mode", swdMode);
		// Port Number
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 
				Integer.parseInt(port));


		// Remote command
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.remoteCommand",
                "target extended-remote"); 

		// Initial speed
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.init_speed", 
				DEFAULT_INIT_SPEED);

		// Serial number
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_check_serial_number", 
				false);
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_txt_serial_number", 
				"");

		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_auto",
				true);
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_pos",
				ATTR_SCAN_CHAIN_POS_DEFAULT);
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_irpre", 
				ATTR_SCAN_CHAIN_IRPRE_DEFAULT);

        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_swv",
                false);	
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_port",
                DEFAULT_SWV_PORT);
        DebugSettingService.setCpuClockAtt(configuration, "com.st.stm32cube.ide.mcu.debug.launch.swv_trace_hclk",
                DEFAULT_SWV_TRACE_HCLK);
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.limit_swo_clock.enabled",
				false);
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.limit_swo_clock.value",
				"");
        // Enabling live expressions
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr",
				true);
		// JScript
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_used", 
				false);
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_path", 
				""); //$NON-NLS-1$
		
		// RTOS implementation and enable flag are not written, so they read as undefined and
		// disabled, which initializeFrom maps to the proxy implementation.
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.selected_rtos","No RTOS");
			
	}

	/**
	 * SWD turns the scan chain controls off and allows SWV only when a configuration is loaded and
	 * its core supports SWV; otherwise SWV is unchecked as well as disabled. JTAG turns scan chain
	 * on and SWV off, but keeps the SWV checkbox value.
	 */
	protected void swdModeEnabled(boolean enabled)
	{
		if (enabled) {
			enableScanChainControls(false);
			// check if LC can support SWV
			if(currentConfig != null && HardwareDebugUtil.isSwvSupported(MCUDebugPlugin.getCoreFromConfig(currentConfig).orElse(null)))
			{
				btnEnableSwv.setEnabled(true);
				enableSwvControls(btnEnableSwv.getSelection());
			}
			else
			{
				btnEnableSwv.setEnabled(false); 
				btnEnableSwv.setSelection(false); 
				enableSwvControls(false);
			}
				
		}
		else {
			enableScanChainControls(true);
			btnEnableSwv.setEnabled(false); 
			enableSwvControls(false);
		}
	}

	/**
	 * Enables the script path widgets without checking connection mode, then refreshes the dialog.
	 */
	protected void jlinkScriptEnabled(boolean enabled)
	{
		textScriptPath.setEnabled(enabled);
		btnSearchProject.setEnabled(enabled);
		btnBrowse.setEnabled(enabled);
		updateLaunchDialog();
	}


	/**
	 * Re-enabling goes through autoScanChainSelected, so the position and IR-pre fields stay
	 * disabled while automatic detection is selected.
	 */
	private void enableScanChainControls(boolean enabled) {

        btnOneDevice.setEnabled(enabled);	
        btnChain.setEnabled(enabled);	
        txtPosition.setEnabled(enabled);
        txtIrPre.setEnabled(enabled);
        lblScanChainIRPre.setEnabled(enabled);
        lblScanChainPosition.setEnabled(enabled);

        if(enabled)
        	autoScanChainSelected(btnOneDevice.getSelection());
	}

	/**
	 * Only the dependent controls are toggled here; swdModeEnabled handles the SWV checkbox
	 * itself.
	 */
	private void enableSwvControls(boolean enabled) {
		lblSwvPortNumber.setEnabled(enabled);
		clockSettings.setEnabled(enabled);
		txtSwvPort.setEnabled(enabled);		
	}
	/**
	 * Automatic detection greys out the manual fields, while the two radio buttons stay enabled.
	 */
	private void autoScanChainSelected(boolean auto)
	{
		txtPosition.setEnabled(!auto);
		txtIrPre.setEnabled(!auto);
		lblScanChainIRPre.setEnabled(!auto);
		lblScanChainPosition.setEnabled(!auto);
	}

	/**
	 * Returns first line matching to the pattern.
	 * if does not exist returns null
	 * @param info
	 * @param pattern
	 * @return first line matching to the pattern.
	 */
	private static Matcher getMatchingLine( final MIInfo info, final Pattern pattern) {

		// A missing level anywhere from info down to the record array returns null, which callers
		// treat like a reply that does not match.
		if( info == null )
			return null;

		final MIOutput output = info.getMIOutput();
		if( output == null )
			return null;

		final MIOOBRecord[] records = output.getMIOOBRecords();
		if( records == null )
			return null;

		for( MIOOBRecord record : records ) {
			// Only console stream records are checked, and other out-of-band records, such as log
			// output, are skipped.
			if( record instanceof MIConsoleStreamOutput ) {
				final MIConsoleStreamOutput consoleLog = (MIConsoleStreamOutput) record;
				String str = consoleLog.getString();

				if( str != null ) {
					// The text is trimmed and must match the whole pattern; the first matching
					// record wins, and its Matcher still holds the captured groups.
					Matcher matcher = pattern.matcher( str.trim() );
					if( matcher.matches() ) {
						return matcher;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Strip off known package postfix(s) from MCUs SWD debug device name.
	 *
	 * @param mcuName Reference to the MCUs debug device name.
	 */
	private static String stripPackagePostfix(final String mcuName)
	{
		// For ABC123TxA the loop reaches Tx before TxA and cuts from its last occurrence to the
		// end, giving ABC123; a name with no listed suffix is returned unchanged.
		String stripped = mcuName;

		// Remove package type postfix. 
		for (String postfix: MCUNAME_PACKAGE_POSTFIX) {
			int pos = stripped.lastIndexOf(postfix);
			// Requiring pos > 0 means a suffix found at index 0 is not stripped, so the name never
			// becomes empty.
			if (pos > 0) {
				// Package postfix found
				stripped = stripped.substring(0, pos);
				break;
			}
		}

		return stripped;
	}

    @Override
	public boolean isDebugFeatureSupported(DebugFeatureEnum debugFeature) {
        // SWV is the only feature this hardware reports as supported.
        switch (debugFeature) {
            case SWV:
                    return true;
            default:
                    return false;
        }
    }


    @Override
    public boolean isDebugTargetSupported(String boardName, String mcuName){ 

        // mcuName is dereferenced below without a null check, so callers must pass a non-null
        // name, while boardName may be null. Boards and MCU families that match the listed
        // prefixes are rejected.
        if (boardName != null && boardName.startsWith("STM32VLDISCOVERY")) //$NON-NLS-1$
        	return false;

        // STM32L5 and STM32MP targets are not supported
        if ((mcuName.startsWith("STM32L5")) || (mcuName.startsWith("STM32MP")) ) //$NON-NLS-1$ //$NON-NLS-2$
        	return false;

        // STM32H7 multi-core targets are not supported
        if  ( mcuName.startsWith("STM32H7") ) //$NON-NLS-1$
        {
        	// For this prefix only multi-CPU parts are rejected; if the MCU is not found, the
        	// target counts as supported.
        	Mcu mcu = TargetHelper.getMcu(mcuName).orElse(null);
        	if (mcu != null) {
        		return  !mcu.isCortexMMultiCpu();
        	}
        }

        return true;

    }  

    @Override
    public void logAnalytics(ILaunchConfiguration config){
    	// A null configuration logs nothing.
    	if (config != null) {
    		IProject project = MCUDebugPlugin.getProject(config);
    		
    		// Enable live expression
    		try {
    			// Each attribute is read in its own try block, so a failure on one still lets the
    			// others be logged.
    			boolean option = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr", false);
    			if(option) {
    				MCUAnalytics.registerEvent(project, "CubeIDE_dbg_enableLiveExpression");
    			}
    		} catch (CoreException e) {
			}
    		
    		// Enable SWV
    	    try {
                boolean option = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_swv", false);
                if(option) {
                	MCUAnalytics.registerEvent(project, "CubeIDE_dbg_enableSWV");
                }
    	    } catch (CoreException e) {
            }
    	    
    		// Enable userscript
    	    try {
                boolean option = config.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_used", false);
                if(option) {
                	MCUAnalytics.registerEvent(project, "CubeIDE_OpenOCD_enableUserScript");
                }
    	    } catch (CoreException e) {
            }
    		
    		// register debugInterface
    		try {
    			boolean swd = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swd_mode", false);
    			DebugInterfaceEnum debugInterface = swd ?DebugInterfaceEnum.SWD : DebugInterfaceEnum.JTAG;
    			// The interface is registered whenever the attribute can be read, and an absent
    			// SWD attribute counts as JTAG.
    			MCUAnalytics.registerData(project, "CubeIDE_debugInterface", MCUAnalyticsUtils.format(debugInterface.toString()));
    		} catch (CoreException e) {
    		}
    		
		// register reset mode
    		try {
                // A missing or empty reset strategy attribute registers nothing.
                String resetMode = config.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.reset_strategy", (String) null);
                if(resetMode != null && !resetMode.isEmpty()) {
                    MCUAnalytics.registerData(project, "CubeIDE_debugResetMode", MCUAnalyticsUtils.format(resetMode));
                }
            } catch (CoreException e) {
            }
    	} 
    }
    
    @Override
	public void doRestartInit(ILaunchConfiguration configuration)
			throws CoreException {
    	
    	// An empty attribute means no restart list has been stored yet, so the default list built
    	// from the static strategies is used.
    	String attribute = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.jlink.restart_configurations", "");
    	ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
    	RestartListInfo restartListInfo = null;
    	if (attribute.isEmpty()) {
    	    restartListInfo = new RestartListInfo(restartStrategies);
    	} else {
    		// A parsed list has its items reconnected to the static reset strategies; if parsing
    		// yields nothing, the default list is used instead.
    		restartListInfo = RestartListInfo.parseRestartListInfo(configuration).orElse(null);
    		if(restartListInfo != null)
    		{
    		    ArrayList<RestartStrategy> internalItems = restartListInfo.getInternalItems();
    		    for (RestartStrategy restartStrategy : internalItems)
    		    {
    		        restartStrategy.setResetStrategies(resetStrategies);
    		    }
    		}    		
    		else 
    		{
    			restartListInfo = new RestartListInfo(restartStrategies);
    		}
    	}
    	
    	// Both branches above leave restartListInfo non-null, so the list is written back as JSON
    	// and the working copy is saved on every call.
    	if ( restartListInfo != null) {
    		workingCopy.setAttribute("com.st.stm32cube.ide.mcu.debug.jlink.restart_configurations", restartListInfo.asJSON());	
    		workingCopy.doSave();
    	}
	}
    
    @Override
    public String getRestartConfigurationsAttributName(){
    	// The same key that doRestartInit reads and writes.
    	return "com.st.stm32cube.ide.mcu.debug.jlink.restart_configurations";
    }
    
    
    @Override
    public Optional<String> getConfigurationErrorMsg(ILaunchConfiguration launchConfig) {
    	// Checks the widget values, not the given configuration. For example, 0 or abc gives
    	// Invalid SWO clock limit, a blank value gives Missing SWO clock limit, and untrimmed
    	// input such as " 5" also fails to parse.
    	if ( clockSettings.isSwoClockLimited()) { 
		    String maxSwoClock =clockSettings.getMaxSwoClock();
		    if (maxSwoClock.trim().isEmpty()) {
		    	return Optional.of("Missing SWO clock limit");
		    } else {
		    	try {
		    		if (Integer.parseInt(maxSwoClock) < 1) {
		    			throw new NumberFormatException();
		    		}
				} catch (NumberFormatException  e) {
					return Optional.of("Invalid SWO clock limit");
				}
		    }
		}
    	// With no SWO problem, the check is left to the base class, which is called without the
    	// configuration.
    	return super.getConfigurationErrorMsg();
	}

	/**
	 * @return the remoteConnectionMode
	 */
	public boolean isRemoteConnectionMode() {
		return remoteConnectionMode;
	}

	/**
	 * @param remoteConnectionMode the remoteConnectionMode to set
	 */
	public void setRemoteConnectionMode(boolean remoteConnectionMode) {
		this.remoteConnectionMode = remoteConnectionMode;
	}
}
