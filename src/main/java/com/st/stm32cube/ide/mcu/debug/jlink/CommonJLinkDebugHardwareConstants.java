/*
 * Collects the string keys, fixed option values and defaults for J-Link debug settings as public
 * static final fields, so other code can read and compare settings by shared names. Most keys are
 * fully qualified strings under one common J-Link prefix, and many of them have a matching DEFAULT
 * constant nearby. The class holds no state and no methods.
 */
package com.st.stm32cube.ide.mcu.debug.jlink;

/**
 * Every String and primitive field here is a compile-time constant, so Java copies its value into
 * each class that uses it; a changed value takes effect in those classes only after they are
 * recompiled.
 */
public class CommonJLinkDebugHardwareConstants {
		
	/**
	 * This key lies under the shared launch prefix rather than the J-Link prefix that the other
	 * keys here use.
	 */
	public static final String  ATTR_SWD_MODE               = "com.st.stm32cube.ide.mcu.debug.launch.swd_mode"         ; //$ATTR_STRING//$
	/**
	 * These defaults are kept as strings, not numbers, so code that needs a number must parse
	 * them; neither has a matching key in this class.
	 */
	public static final String  DEFAULT_SWV_PORT            = "2332"; //$ATTR_STRING
	public static final String  DEFAULT_SWV_TRACE_HCLK      = "8000000"; //$ATTR_STRING
	public static final String  ATTR_CPU_CORE               = "com.st.stm32cube.ide.mcu.debug.jlink.cpu_core"          ; //$ATTR_STRING//$
	public static final String  ATTR_ENDIAN                 = "com.st.stm32cube.ide.mcu.debug.jlink.endian"            ; //$ATTR_STRING//$
	public static final String  ATTR_INIT_SPEED             = "com.st.stm32cube.ide.mcu.debug.jlink.init_speed"        ;
	public static final String  DEFAULT_INIT_SPEED          = "4000"; //$ATTR_STRING
	public static final String  ATTR_DEVICE                 = "com.st.stm32cube.ide.mcu.debug.jlink.device"            ; //$ATTR_STRING//$
	/**
	 * The scan chain uses one boolean key and two integer keys, whose defaults below are true, 0
	 * and 0.
	 */
	public static final String  ATTR_SCAN_CHAIN_AUTO        = "com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_auto"   ; //$ATTR_BOOLEAN//$
	public static final String  ATTR_SCAN_CHAIN_POS         = "com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_pos"    ; //$ATTR_INTEGER//$
	public static final String  ATTR_SCAN_CHAIN_IRPRE       = "com.st.stm32cube.ide.mcu.debug.jlink.scan_chain_irpre"  ; //$ATTR_INTEGER//$
	public static final boolean ATTR_SCAN_CHAIN_AUTO_DEFAULT= true ; 
	public static final int     ATTR_SCAN_CHAIN_POS_DEFAULT = 0; //$ATTR_INTEGER//$
	public static final int     ATTR_SCAN_CHAIN_IRPRE_DEFAULT = 0; //$ATTR_INTEGER//$

	/**
	 * Script use defaults to off and its path to an empty string; the two keys form a pair.
	 */
	public static final String  ATTR_JLINK_SCRIPT_USED		= "com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_used"    ; //$ATTR_BOOLEAN//$
	public static final String  ATTR_JLINK_SCRIPT_PATH		= "com.st.stm32cube.ide.mcu.debug.jlink.jlink_script_path"    ; //$ATTR_STRING//$
	public static final boolean DEFAULT_JLINK_SCRIPT_USED   = false ; 	
	public static final String DEFAULT_JLINK_SCRIPT_PATH	= ""; //$ATTR_STRING//$

	public static final String  ATTR_JLINK_TRACEPORT_CONFIG		= "com.st.stm32cube.ide.mcu.debug.jlink.jlink_trace_port_cfg_path"    ; //$ATTR_STRING//$

	public static final String ATTR_JLINK_TRACEBUFFER_SIZE			= "com.st.stm32cube.ide.mcu.debug.jlink.jlink_tracebuffer_size"; //$ATTR_INTEGER//$
	/**
	 * The default trace buffer size of 16 is an int, matching the integer tag on the key above.
	 */
	public static final int    ATTR_JLINK_TRACEBUFFER_SIZE_DEFAULT	= 16; //$ATTR_INTEGER//$
	
	public static final String  ATTR_CHECK_SERIAL_NUMBER    = "com.st.stm32cube.ide.mcu.debug.jlink.jlink_check_serial_number"    ; 		//$ATTR_BOOLEAN//$
	public static final String  ATTR_TXT_SERIAL_NUMBER      = "com.st.stm32cube.ide.mcu.debug.jlink.jlink_txt_serial_number"    ; 		    //$ATTR_STRING//$
	public static final boolean DEFAULT_CHECK_SERIAL_NUMBER = false ; 	
	public static final String  DEFAULT_TXT_SERIAL_NUMBER 	= "" ;		                    //$ATTR_STRING//$
	
	/**
	 * Both constants hold the same text, so a selection equal to the default also equals
	 * SELECTED_RTOS_NONE; changing one without the other would split those cases.
	 */
	public static final String DEFAULT_SELECTED_RTOS = "No RTOS"; //$ATTR_STRING
	public static final String SELECTED_RTOS_NONE = "No RTOS"; //$ATTR_STRING
	public static final String ATTR_SELECTED_RTOS = "com.st.stm32cube.ide.mcu.debug.jlink.selected_rtos"; //$ATTR_STRING//$
	
	public static final String  ENDIAN_BIG                  = "big"; //$ATTR_STRING//$
	public static final String  ENDIAN_LITTLE               = "little"; //$ATTR_STRING//$
	/**
	 * Defined by reference, so the default follows ENDIAN_LITTLE if that value changes.
	 */
	public static final String  ENDIAN_DEFAULT              = ENDIAN_LITTLE ;
	
	public static final String ATTR_RESET_STRATEGY            = "com.st.stm32cube.ide.mcu.debug.jlink.reset_strategy"; //$ATTR_STRING//$
	public static final String RESET_STRATEGY_NO_RESET        = "no_reset"; //$ATTR_STRING//$
	public static final String RESET_STRATEGY_TYPE_0_NORMAL   = "type_0_normal"; //$ATTR_STRING//$
	/**
	 * Defined by reference, so the default reset is "type_0_normal" and follows that constant.
	 */
	public static final String RESET_STRATEGY_DEFAULT         = RESET_STRATEGY_TYPE_0_NORMAL;	
		
	public static final String ATTR_RESTART_CONFIGURATIONS = "com.st.stm32cube.ide.mcu.debug.jlink.restart_configurations"; //$ATTR_STRING//$
	
	public static final String ATTR_RTOS_IMPLEMENTATION = "com.st.stm32cube.ide.mcu.debug.jlink.rtos_implementation" ; //$ATTR_INTEGER//$
	public static final String ATTR_RTOS_ENABLED = "com.st.stm32cube.ide.mcu.debug.jlinkenable_rtos" ; //$ATTR_BOOLEAN//$

	/**
	 * Integer codes 0, 1 and 2 for the value under ATTR_RTOS_IMPLEMENTATION; the default below is
	 * 1, RTOS_IMPLEMENTATION_CUBEIDE.
	 */
	public static final int    RTOS_IMPLEMENTATION_UNDEF   = 0 ;//$ATTR_INTEGER//$
	public static final int    RTOS_IMPLEMENTATION_CUBEIDE = 1 ; //$ATTR_INTEGER//$
	public static final int    RTOS_IMPLEMENTATION_JLINK   = 2 ; //$ATTR_INTEGER//$
	public static final int    DEFAULT_RTOS_IMPLEMENTATION = RTOS_IMPLEMENTATION_CUBEIDE ; //$ATTR_INTEGER//$
	public static final boolean DEFAULT_RTOS_ENABLED 		= false	;
	/**
	 * A fraction rather than a percent: 0.03 stands for 3 percent, and 3 percent of 8000000 is
	 * 240000.
	 */
	public static final double SWV_MAX_DEVIATION =  0.03 ;
	
}
