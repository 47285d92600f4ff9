/*
 * Forces an immediate rollover of the log files behind 38 named log4j loggers, so that each
 * current file is moved to a backup and a fresh, empty file is started. The static fields fetch
 * each logger by name when the class loads, and the constructor does all the work. It first looks
 * up each logger's RollingFileAppender by appender name, then calls rollOver on each one in turn.
 * Nothing happens until an instance is built, and each new instance rolls every file again. Any
 * failure is caught, printed to standard output, and stops the remaining rollovers.
 */
package ice;

/**
 * The following class takes all of the existing logger output files and backs them up.
 */
public class BackUpLogs {

	/**
	 * Loggers whose output files are backed up
	 */
    protected static org.apache.log4j.Logger globalLogger = 
    	org.apache.log4j.Logger.getLogger("GlobalLogger");
    /**
     * log4j keeps one logger per name in its repository, so these fields hold the same logger
     * objects that other code gets by asking for the same names. The appenders set up on those
     * loggers in the logging configuration are the ones reached here.
     */
    protected static org.apache.log4j.Logger ControllerLogger = 
        org.apache.log4j.Logger.getLogger("ControllerLogger");
    protected static org.apache.log4j.Logger FileLogger = 
        org.apache.log4j.Logger.getLogger("FileLogger");
    protected static org.apache.log4j.Logger IceFileLogger = 
        org.apache.log4j.Logger.getLogger("IceFileLogger");
    /**
     * A dotted name such as "IceFileLogger.TreeModelLogger" makes a child of the IceFileLogger
     * logger in the log4j hierarchy. The child inherits the parent's appenders for output, but the
     * lookup below only sees appenders attached to the child itself.
     */
    protected static org.apache.log4j.Logger TreeModelLogger = 
    	org.apache.log4j.Logger.getLogger("IceFileLogger.TreeModelLogger");
    protected static org.apache.log4j.Logger TableModelLogger = 
    	org.apache.log4j.Logger.getLogger("IceFileLogger.TableModelLogger");
    protected static org.apache.log4j.Logger BaseScanTableModelLogger = 
    	org.apache.log4j.Logger.getLogger("BaseScanTableModelLogger");
    protected static org.apache.log4j.Logger EventLogger = 
        org.apache.log4j.Logger.getLogger("EventLogger");
    protected static org.apache.log4j.Logger RubberBandLogger = 
        org.apache.log4j.Logger.getLogger("RubberBandLogger");
    protected static org.apache.log4j.Logger ErrorLogger = 
        org.apache.log4j.Logger.getLogger("ErrorLogger");
    protected static org.apache.log4j.Logger StaticLogger = 
        org.apache.log4j.Logger.getLogger("StaticLogger");
    protected static org.apache.log4j.Logger InfoFromServerLogger = 
        org.apache.log4j.Logger.getLogger("InfoFromServerLogger");
    protected static org.apache.log4j.Logger InfoToServerLogger = 
        org.apache.log4j.Logger.getLogger("InfoToServerLogger");
    /**
     * Every "WidgetLogger.*" field below is a child of this logger, and each one is looked up by
     * its own appender name in the constructor.
     */
    protected static org.apache.log4j.Logger widgetLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger");
    protected static org.apache.log4j.Logger widgetLoggerAlignLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.AlignLogger");
    protected static org.apache.log4j.Logger widgetLoggerConfigLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.ConfigLogger");
    protected static org.apache.log4j.Logger widgetLoggerEditorLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.EditorLogger");
    protected static org.apache.log4j.Logger widgetLoggerLiveDataLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.LiveDataLogger");
    protected static org.apache.log4j.Logger widgetLoggerMainWindowLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.MainWindowLogger");
    protected static org.apache.log4j.Logger widgetLoggerMoveLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.MoveLogger");
    protected static org.apache.log4j.Logger widgetLoggerPeakScanLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.PeakScanLogger");
    protected static org.apache.log4j.Logger widgetLoggerQueueLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.QueueLogger");
    protected static org.apache.log4j.Logger widgetLoggerResourceMgrLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.ResourceMgrLogger");
    protected static org.apache.log4j.Logger widgetLoggerScanLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.ScanLogger");
    protected static org.apache.log4j.Logger widgetLoggerStatusLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.StatusLogger");
    protected static org.apache.log4j.Logger widgetLoggerConsoleLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.ConsoleLogger");
    protected static org.apache.log4j.Logger widgetLoggerControlLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.ControlLogger");
    /**
     * The field name and the logger name do not always match here: SampleEnvironmentConfigLogger
     * is a WidgetLogger child, and the next two fields use "PanelLogger.tas" names. The lookups go
     * by the logger name string, not the field name.
     */
    protected static org.apache.log4j.Logger SampleEnvironmentConfigLogger = 
    	org.apache.log4j.Logger.getLogger("WidgetLogger.SampleEnvironmentConfigLogger");
    protected static org.apache.log4j.Logger SampleAlignmentPanelLogger = 
    	org.apache.log4j.Logger.getLogger("PanelLogger.tas.SampleAlignmentPanel");
    protected static org.apache.log4j.Logger UBSampleAlignmentPanelLogger = 
    	org.apache.log4j.Logger.getLogger("PanelLogger.tas.bt7.UBSampleAlignmentPanel");
    protected static org.apache.log4j.Logger NetworkLogger = 
    	org.apache.log4j.Logger.getLogger("NetworkLogger");
    protected static org.apache.log4j.Logger NetworkLoggerCommMgrLogger = 
    	org.apache.log4j.Logger.getLogger("NetworkLogger.CommMgrLogger");
    protected static org.apache.log4j.Logger NetworkLoggerXPeekLogger = 
    	org.apache.log4j.Logger.getLogger("NetworkLogger.XPeekLogger");
    /**
     * The four "DataLogger.*" loggers are children of a parent that has no field here, so no
     * appender on that parent is rolled by this class.
     */
    protected static org.apache.log4j.Logger DeviceLogger = 
    	org.apache.log4j.Logger.getLogger("DataLogger.DeviceLogger");
    protected static org.apache.log4j.Logger QueueLogger = 
    	org.apache.log4j.Logger.getLogger("DataLogger.QueueLogger");
    protected static org.apache.log4j.Logger AnalyzerLogger = 
    	org.apache.log4j.Logger.getLogger("DataLogger.AnalyzerLogger");
    protected static org.apache.log4j.Logger PeakSetLogger = 
    	org.apache.log4j.Logger.getLogger("DataLogger.PeakSetLogger");
    protected static org.apache.log4j.Logger ServerQueueTreeModelLogger = 
    	org.apache.log4j.Logger.getLogger("ServerQueueTreeModelLogger");
    protected static org.apache.log4j.Logger UserConsoleLogger = 
    	org.apache.log4j.Logger.getLogger("UserConsoleLogger");
    
	/**
	 * Basic Constructor
	 */
	public BackUpLogs() {
		// A single try covers every lookup and every rollover, so the first exception skips
		// everything after it.
		try {
//			Look up the rolling file appender of each logger needing backup:
			org.apache.log4j.RollingFileAppender rollGlobalAppender = (org.apache.log4j.RollingFileAppender)globalLogger.getAppender("GlobalAppender");
			org.apache.log4j.RollingFileAppender ControllerAppender = (org.apache.log4j.RollingFileAppender)ControllerLogger.getAppender("ControllerAppender");
			org.apache.log4j.RollingFileAppender FileAppender = (org.apache.log4j.RollingFileAppender)FileLogger.getAppender("FileAppender");
			org.apache.log4j.RollingFileAppender IceFileAppender = (org.apache.log4j.RollingFileAppender)IceFileLogger.getAppender("IceFileAppender");
			// The TreeModel and TableModel appenders must be attached to the child loggers
			// themselves. An appender attached only to IceFileLogger would not be found through
			// the child.
			org.apache.log4j.RollingFileAppender TreeModelAppender = (org.apache.log4j.RollingFileAppender)TreeModelLogger.getAppender("TreeModelAppender");
			org.apache.log4j.RollingFileAppender TableModelAppender = (org.apache.log4j.RollingFileAppender)TableModelLogger.getAppender("TableModelAppender");
			org.apache.log4j.RollingFileAppender BaseScanTableModelAppender = (org.apache.log4j.RollingFileAppender)BaseScanTableModelLogger.getAppender("BaseScanTableModelAppender");
			org.apache.log4j.RollingFileAppender EventAppender = (org.apache.log4j.RollingFileAppender)EventLogger.getAppender("EventAppender");
			org.apache.log4j.RollingFileAppender RubberBandAppender = (org.apache.log4j.RollingFileAppender)RubberBandLogger.getAppender("RubberBandAppender");
			org.apache.log4j.RollingFileAppender StaticAppender = (org.apache.log4j.RollingFileAppender)StaticLogger.getAppender("StaticAppender");
			org.apache.log4j.RollingFileAppender InfoFromServerAppender = (org.apache.log4j.RollingFileAppender)InfoFromServerLogger.getAppender("InfoFromServerAppender");
			org.apache.log4j.RollingFileAppender InfoToServerAppender = (org.apache.log4j.RollingFileAppender)InfoToServerLogger.getAppender("InfoToServerAppender");
			org.apache.log4j.RollingFileAppender ErrorAppender = (org.apache.log4j.RollingFileAppender)ErrorLogger.getAppender("ErrorAppender");
			// The widget group pairs each WidgetLogger child with an appender whose name differs
			// from the logger suffix in places, for example MainWindowLogger with "MWAppender" and
			// QueueLogger with "SQueueAppender". A new logger added to the config needs both a
			// field and a lookup with its exact appender name.
			org.apache.log4j.RollingFileAppender widgetAppender = (org.apache.log4j.RollingFileAppender)widgetLogger.getAppender("WidgetAppender");
			org.apache.log4j.RollingFileAppender alignAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerAlignLogger.getAppender("AlignAppender");
			org.apache.log4j.RollingFileAppender ControlAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerControlLogger.getAppender("ControlAppender");
			org.apache.log4j.RollingFileAppender configAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerConfigLogger.getAppender("ConfigAppender");
			org.apache.log4j.RollingFileAppender editorAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerEditorLogger.getAppender("EditorAppender");
			org.apache.log4j.RollingFileAppender liveDataAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerLiveDataLogger.getAppender("LiveDataAppender");
			org.apache.log4j.RollingFileAppender MWAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerMainWindowLogger.getAppender("MWAppender");
			org.apache.log4j.RollingFileAppender MoveAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerMoveLogger.getAppender("MoveAppender");
			org.apache.log4j.RollingFileAppender PeakScanAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerPeakScanLogger.getAppender("PeakScanAppender");
			org.apache.log4j.RollingFileAppender SQueueAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerQueueLogger.getAppender("SQueueAppender");
			org.apache.log4j.RollingFileAppender ResourceMgrAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerResourceMgrLogger.getAppender("ResourceMgrAppender");
			org.apache.log4j.RollingFileAppender ScanAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerScanLogger.getAppender("ScanAppender");
			org.apache.log4j.RollingFileAppender StatusAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerStatusLogger.getAppender("StatusAppender");
			org.apache.log4j.RollingFileAppender ConsoleAppender = (org.apache.log4j.RollingFileAppender)widgetLoggerConsoleLogger.getAppender("ConsoleAppender");
			// SampleEnvironmentConfigAppender, TASSampleAlignmentAppender and
			// UBSampleAlignmentAppender belong to the three loggers whose field and logger names
			// differ. A mismatch between these names and the logging configuration only shows up
			// as the caught exception.
			org.apache.log4j.RollingFileAppender SampleEnvironmentConfigAppender = (org.apache.log4j.RollingFileAppender)SampleEnvironmentConfigLogger.getAppender("SampleEnvironmentConfigAppender");
			org.apache.log4j.RollingFileAppender TASSampleAlignmentAppender = (org.apache.log4j.RollingFileAppender)SampleAlignmentPanelLogger.getAppender("TASSampleAlignmentAppender");
			org.apache.log4j.RollingFileAppender UBSampleAlignmentAppender = (org.apache.log4j.RollingFileAppender)UBSampleAlignmentPanelLogger.getAppender("UBSampleAlignmentAppender");
			org.apache.log4j.RollingFileAppender NetworkAppender = (org.apache.log4j.RollingFileAppender)NetworkLogger.getAppender("NetworkAppender");
			org.apache.log4j.RollingFileAppender CommMgrAppender = (org.apache.log4j.RollingFileAppender)NetworkLoggerCommMgrLogger.getAppender("CommMgrAppender");
			org.apache.log4j.RollingFileAppender XPeekAppender = (org.apache.log4j.RollingFileAppender)NetworkLoggerXPeekLogger.getAppender("XPeekAppender");
			org.apache.log4j.RollingFileAppender DeviceAppender = (org.apache.log4j.RollingFileAppender)DeviceLogger.getAppender("DeviceAppender");
			org.apache.log4j.RollingFileAppender QueueAppender = (org.apache.log4j.RollingFileAppender)QueueLogger.getAppender("QueueAppender");
			org.apache.log4j.RollingFileAppender AnalyzerAppender = (org.apache.log4j.RollingFileAppender)AnalyzerLogger.getAppender("AnalyzerAppender");
			org.apache.log4j.RollingFileAppender PeakSetAppender = (org.apache.log4j.RollingFileAppender)PeakSetLogger.getAppender("PeakSetAppender");
			org.apache.log4j.RollingFileAppender ServerQueueTreeModelAppender = (org.apache.log4j.RollingFileAppender)ServerQueueTreeModelLogger.getAppender("ServerQueueTreeModelAppender");
			org.apache.log4j.RollingFileAppender UserConsoleAppender = (org.apache.log4j.RollingFileAppender)UserConsoleLogger.getAppender("UserConsoleAppender");
			
//			Backup each of the logger files that need to be backed up
			rollGlobalAppender.rollOver();
			// The rollovers do not run in lookup order: ErrorAppender is rolled second here but
			// was looked up near the middle. If a rollover fails, the files rolled before it
			// already have backups and the ones after it do not.
			ErrorAppender.rollOver();
			ControllerAppender.rollOver();
			FileAppender.rollOver();
			IceFileAppender.rollOver();
			TreeModelAppender.rollOver();
			TableModelAppender.rollOver();
			BaseScanTableModelAppender.rollOver();
			EventAppender.rollOver();
			RubberBandAppender.rollOver();
			StaticAppender.rollOver();
			InfoFromServerAppender.rollOver();
			InfoToServerAppender.rollOver();
			widgetAppender.rollOver();
			alignAppender.rollOver();
			configAppender.rollOver();
			editorAppender.rollOver();
			liveDataAppender.rollOver();
			MWAppender.rollOver();
			MoveAppender.rollOver();
			PeakScanAppender.rollOver();
			SQueueAppender.rollOver();
			ResourceMgrAppender.rollOver();
			ScanAppender.rollOver();
			StatusAppender.rollOver();
			ConsoleAppender.rollOver();
			// ControlAppender is rolled after the other widget appenders even though it was looked
			// up second among them. The position only matters for which files are already rolled
			// when an exception cuts the sequence short.
			ControlAppender.rollOver();
			SampleEnvironmentConfigAppender.rollOver();
			TASSampleAlignmentAppender.rollOver();
			UBSampleAlignmentAppender.rollOver();
			NetworkAppender.rollOver();
			CommMgrAppender.rollOver();
			XPeekAppender.rollOver();
			DeviceAppender.rollOver();
			QueueAppender.rollOver();
			AnalyzerAppender.rollOver();
			PeakSetAppender.rollOver();
			ServerQueueTreeModelAppender.rollOver();
			// This is the last rollover. Reaching the end of the try means all 38 files now have a
			// new backup, and running the constructor again would shift each backup set by one
			// more.
			UserConsoleAppender.rollOver();
		}
//		If an error occurs, catch it and tell the user
		catch(Exception LogBackUpError) {
			// The error goes to System.out rather than through log4j, so it is still reported when
			// an appender is missing or broken. The constructor returns normally, and callers get
			// no sign that only some of the files, or none of them, were backed up.
			System.out.println("Error backing up logs: " + LogBackUpError);
			// The stack trace shows which lookup or rollOver threw. This is the only way to tell
			// how far the sequence got before it stopped.
			LogBackUpError.printStackTrace();
		}
	}
}
