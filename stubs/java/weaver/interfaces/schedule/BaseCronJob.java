package weaver.interfaces.schedule;

/**
 * e-cology 平台计划任务基类的替身（stand-in）：平台按计划调用 execute()，这里由 standin.EcologyHost 调用。
 */
public abstract class BaseCronJob {

    public abstract void execute();
}
