/*
 * Plain data holder for a rule that links a target handle and property type to an AND or OR
 * condition over a list of source controls.
 */
package com.renletix.doctorportal;

import java.util.List;

public class ControlsLogic {
	public static int	PropertyType_NONE			  = 0;
	public static int	PropertyType_RESPONSIVITY	  = 1;
	public static int	PropertyType_VISIBILITY		  = 2;
	public static int	LogicCondition_AND			  = 0;
	public static int	LogicCondition_OR			  = 1;
	public static int	SourceType_NONE				  = 0;
	public static int	SourceType_COMBOBOX			  = 1;
	public static int	SourceType_CHECKBOX			  = 2;
	public static int	SourceType_TEXTBOX			  = 3;

	public int			PropertyType;
	public int			Handle;
	public int			LogicCondition;
	public List<SourceControl>	SourceControls;
	
	public static class SourceControl{
		public int			SourceType;
		public int			Handle;
		public List<Object>	ConditionValues;
		public boolean		IgnoreIfInvalid;
		/**
		 * Each source control can carry further rules, so rules nest into a tree of any depth.
		 */
		public List<ControlsLogic> ChildLogics;
	}
}
