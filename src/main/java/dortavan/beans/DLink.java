package dortavan.beans;

import dortavan.applet.DortavanApplet;
import dortavan.bridge.DStackEntity;
import dortavan.graphics.Periodicable;
import dortavan.util.DMsg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.util.Util;

/**
  DLink provide the sequencial access of data.
*/

public abstract class DLink implements Serializable, Describable,
				       Parsable, Periodicable {
  protected DLink parent;
  protected boolean changed = true;
  protected int systemId;
  protected int descriptionId;
  protected Class classOfTarget;
  protected Object target;
  protected String methodname;
  protected transient Method method;
  protected transient Class classOfValue;
  protected transient Object value;
  protected transient Object oldValue;
  protected boolean needConvert = false;

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(Util.getClassName(this))
      .append('@')
      .append(this.hashCode())
      .append('[')
      .append("target=")
      .append(target)
      .append(",methodname=")
      .append(methodname)
      .append(",value=")
      .append(value)
      .append(',');
    appendParamsTo(sb).setCharAt(sb.length() - 1, ']');
    return String.valueOf(sb);
  }

  /**
     付加的な自身のカラム情報を加えるための、自信の拡張用メソッド。
     継承クラスにおいて、固有の情報を付加できる。
     @param sb 現在のカラム情報
     @return 自分の情報分を追加したカラム情報
  */
  protected StringBuffer appendParamsTo(StringBuffer sb) {
    return sb;
  }    

  /**
     渡された情報と自分の情報を比較し、同じならtrueを返す。
     @param target 比較を行うコンポーネント
     @param methodname 比較するメソッド名
     @return 等しい場合はtrue そうでない場合はfalse
  */
  public boolean equals(DComponent target,
    String methodname) {
    return (this.target == target && this.methodname.equals(methodname));
  }

  /**
   * Check for changed-value.
   * @return value of changed
   */
  public boolean isChanged() {
    return changed;
  }

  /**
   * Setter to set value of changed.
   * @param on value of changed
   */
  final public void setChanged(boolean on) {
    if (on) {
      if (parent == null) {
	changed = true;
      } else {
	parent.setChanged(true);
      }
      // notify the nearest component target
      DLink dlk = this;
      while (dlk != null) {
	if (dlk.target instanceof DComponent) {
	  ((DComponent)dlk.target).linkFlushabled();
	  return;
	}
	dlk = dlk.parent;
      }
      return;
    } else {
      changed = false;
    }
  }

  public int getSystemId() {
    return systemId;
  }

  public void setSystemId(int i) {
    systemId = i;
  }

  /**
   * @return id to describe the object
   */
  public int getDescriptionId() {
    return descriptionId;
  }

  /**
   * Setter to set id to describe the object
   * @param i id to describe the object
   */
  public void setDescriptionId(int i) {
    descriptionId = i;
  }

  public String getDescriber() {
    return null;
  }

  public String getClassDescription() {
    String s = getClass().getName();
    return s.substring(s.lastIndexOf(".") + 1);
  }

  public String getInstanceDescription() {
    return "link" + Integer.toString(getDescriptionId());
  }

  public String getMethodName() {
    return methodname;
  }

  /**
   * Getter method to get target object.
   * @return target if it exists
   */
  public Object getTarget() {
    return target;
  }

  public DLink getParent() {
    return parent;
  }

  public Class getClassOfValue() {
    if (classOfValue != null) {
      return classOfValue;
    } else if (parent != null) {
      return parent.getClassOfValue();
    }
    return null;
  }

  public void setContext(Object t, String mn, Class cls) {
    methodname = mn;
    classOfTarget = t.getClass();
    classOfValue = cls;
    if (classOfValue == null) {
      DMsg.warn(true, "setContext with " + classOfTarget.getName() +
		"." + methodname);
      return;
    }
    target = t;
    Class[] args = {classOfValue};
    try {
      method = classOfTarget.getMethod(methodname, args);
    } catch (NoSuchMethodException e) {
      DMsg.warn(true, "setContext " + e + ":" + classOfTarget.getName() +
		"." + methodname);
    }
  }

  /**
   * Setter method to set value of DLink, keeping the previous value.
   * @param obj new value of DLink
   */
  public void setValue(Object obj) {
    oldValue = value;
    value = obj;
  }

  /**
   * Getter method to get value of DLink.
   * @return value of DLink if it exists
   */
  public Object getValue() {
    return value;
  }

  /**
   * Getter method to get previous value of DLink.
   * @return previous value of Dlink if it exists
   */
  public Object getOldValue() {
    return oldValue;
  }

  public long getStatus() {
    return 32768L;
  }

  public void flush() {
    Object ret = null;
    try {
      updateValue();
      ret = getFlushValue();
    } catch (Exception e) {
      ret = DUndefLink.notfound;
    }

    if (ret == null) return;
    Class[] a = method.getParameterTypes();

    if (ret instanceof DUndefLink) {
      // set status to component.
      if (target instanceof DComponent) {
	((DComponent)target).setStatus(method, ((DUndefLink)ret).getErrorCode());
      }
      if (!a[0].getName().equals("java.awt.Color")) {
	return;
      } else {
	ret = DUndefLink.getUndefLinkColor();
      }
    } else {
      // set status to component.
      if (target instanceof DComponent) {
	((DComponent)target).setStatus(method, 0);
      }

      if (ret instanceof GNPDataTime) {
	ret = new Long(((GNPDataTime)ret).longValue());
      }

      // this routine works for bean property that we definws setXSomething(Long) for
      if (needConvert) {
	ret = Dortavan.coerce(ret, a[0]);
      }
    }

    Object[] arg = {ret};
    try {
      method.invoke(target, arg);
    } catch (IllegalArgumentException ia) {
      // this routine works for bean property that we defines setXSomething(Long) for
      arg[0] = Dortavan.coerce(ret, a[0]);
      try {
        method.invoke(target, arg);
      } catch (Exception ee) {
        DMsg.warn(true, ee + ": at DLink.flush.catch in " + getClass() + " " + getSystemId());
        if (arg[0] != null) {
          DMsg.warn(true, method.toString() + " ARG=" + arg[0].toString());
        } else {
          DMsg.warn(true, method.toString() + " ARG=null");
        }
        return;
      }
      needConvert = true;
    } catch (InvocationTargetException ite) {
      DMsg.warn(true, ite + ": at DLink.flush in " + getClass() + " " + getSystemId());
      DMsg.warn(true, method.toString() + " ARG=" + ret.toString());
      ite.getTargetException().printStackTrace();
      return;
    } catch (Exception e) {
      DMsg.warn(true, e + ": at DLink.flush in " + getClass() + " " + getSystemId());
      if (ret != null) {
        DMsg.warn(true, method.toString() + " ARG=" + ret.toString());
      } else {
        DMsg.warn(true, method.toString() + " ARG=null");
      }
      return;
    }

    if (DortavanApplet.THIS != null) {
      DortavanApplet.THIS.propertyChange(this);
    }
  }

  /**
   * DLinkがサーバへ変数の値を渡す為のリンクであるかを判定する。
   * @return サーバへ変数の値を渡すための書き込みリンクである場合、true
   *         そうでなければfalse
   */
  public boolean isOutput() {
    Vector nodes = new Vector();
    collectModelLinks(nodes);
    int size = nodes.size();
    for (int i = 0; i < size; i++) {
      DLink dlink = (DLink) nodes.elementAt(i);
      if (dlink.isOutput()) return true;
    }
    return false;
  }

  public void collectModelLinks(Vector nodes) {
  }

  public void collectDLinks(Vector nodes) {
  }

  public void collectLeaves(Vector nodes) {
  }

  public boolean isHeteronomous() {
    return false;
  }

  public boolean isPeriodic() {
    return false;
  }

  public void updateValue() {
  }

  public Object evaluate() {
    return null;
  }

  /**
   * Getter method to get value of DLink for flush.
   * @return value of DLink if it exists
   */
  public Object getFlushValue() {
    return value;
  }

  /**
   * 内部に持つGenericAccessorに対して、StackEntityを設定する。
   * @param se Bridgeが持つStackEntity
   */
  public void setStackEntity(DStackEntity se) {}

  public String getSetterDescription() {
    return "addDLink";
  }

  public Class getSetterClass() {
    return DLink.class;
  }

  private void readObject(ObjectInputStream ois)
                                throws IOException, ClassNotFoundException {
    
    ois.defaultReadObject();
    if (methodname != null) {
      StringBuffer sb = new StringBuffer(methodname);
      sb.setCharAt(0, 'g');
      String getName = sb.toString();
      Class[] b = new Class[0];
      try {
        classOfValue = classOfTarget.getMethod(getName, b).getReturnType();
      } catch (NoSuchMethodException e) {
        DMsg.warn(true, "readObject " + e + ":" + classOfTarget.getName() +
		  "." + getName);
      }
      Class[] args = {classOfValue};
      try {
        method = classOfTarget.getMethod(methodname, args);
      } catch (NoSuchMethodException e) {
        DMsg.warn(true, "readObject " + e + ":" + classOfTarget.getName() +
		  "." + methodname);
      }
    }
  }
}
