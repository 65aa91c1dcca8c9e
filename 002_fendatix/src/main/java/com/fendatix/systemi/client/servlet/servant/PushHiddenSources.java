/*
 * Groups the posted dependency entries into hidden sources, decides which of them can run, puts
 * them in order and runs them, with every result written back into the shared PushHiddenValues.
 * The constructor builds one array of HiddenSource from the plain x_dep_ keys and another from the
 * x_default_dep_ keys, then joins them with the direct sources first. Entries for different output
 * fields collapse into one source when they share a source id, an equivalent filter and the same
 * input list. Callers then use identifyExecutable, areAnyExecutable and execute. Each HiddenSource
 * reads its inputs from hidden_values and writes its results there, so the same instance must be
 * used throughout.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushHiddenSources extends PushObj implements DebugInter{

private static final String CLASS_ID="PushHiddenSources";
private DebugObj debug_obj;
/**
 * Read from x_debug_mode in setProperties; it must be set before the DebugObj and the HiddenSource
 * objects are built, because both take it.
 */
private int debug_mode;

	/**
	 * Handed unchanged to every HiddenSource built here.
	 */
	private CaptureInter hiddenrun;
			
	/**
	 * Field count from x_no_of_fields; each initializeSources call sets it again from the same
	 * parameter.
	 */
	private int no_of_fields;
	/**
	 * Direct sources followed by default sources; the indexes returned by sortExecutable point
	 * into this array.
	 */
	HiddenSource [] sources;
	PushHiddenValues hidden_values;
	int [] executable_sources;
	Connection connection;
	/**
	 * One map shared by every HiddenSource created here, direct and default alike.
	 */
	HashMap query_storage;

	/**
	 * Order matters: setProperties must run first so that the connection, query_storage and
	 * debug_mode exist before any HiddenSource is built, and consolidateSources must fill sources
	 * before setInitialExecutables walks it.
	 */
	PushHiddenSources(HashMap params,CaptureInter hiddenrun, PushHiddenValues hidden_values)
	{
		this.hiddenrun=hiddenrun;
		this.hidden_values=hidden_values;
		
		setProperties(params);				
		debug_obj=new DebugObj(CLASS_ID,"Push Infolet - Processing Columns",debug_mode);
		HiddenSource [] direct_sources=initializeSources(params,false); // initialize all non-default hidden sources	
		HiddenSource [] default_sources=initializeSources(params,true);// initialize all default hidden fields
		consolidateSources(direct_sources,default_sources);// must have all sources in one array
		setInitialExecutables(params); // mark the sources that have executables
	}
	
	void setProperties(HashMap params)
	{		
		// Reuses the connection that PushHiddenValues obtained, so this class opens none of its
		// own.
		connection=hidden_values.connection;
		query_storage=new HashMap();	
		debug_mode=toInt((String)params.get("x_debug_mode"));
	}
	
    /**
     * Works on arrays indexed 1..no_of_fields with slot 0 unused, so a posted field number outside
     * that range throws ArrayIndexOutOfBoundsException; default_flag changes only the key prefix
     * and the session filter key, and it is passed on to each HiddenSource.
     */
    public HiddenSource [] initializeSources(HashMap params,boolean default_flag)
    {
    	no_of_fields=toInt((String)params.get("x_no_of_fields"));
		String prefix=(default_flag)?"default_":"";

		int [] source_output = new int [no_of_fields+1];		
		long [] source_id = new long [no_of_fields+1];
		int [][] source_input = new int [no_of_fields+1][no_of_fields+1];
		int [][] data_profile_col = new int [no_of_fields+1][no_of_fields+1];
		List [] sources_present = new List [no_of_fields+1];
		List [] source_in = new List [no_of_fields+1];
		List [] source_out = new List [no_of_fields+1];
		
		// mark all possible dependencies as non_existent, i.e zero
		for(int i=1;i<no_of_fields+1;i++)
		{
			for(int j=1;j<no_of_fields+1;j++)
			{
			source_input[i][j]=0;
			data_profile_col[i][j]=0;
			}
		}
	
		// Number of posted dependency entries; entry k supplies its output, column, parameter and
		// source id under keys ending in k, such as x_dep_output0 or x_default_dep_output0.
		int occurrences = toInt((String)params.get("x_"+prefix+"dep_no"));
			        		
		for(int dep_occurence=0;dep_occurence<occurrences;dep_occurence++)
			{
				int present_source=toInt((String)params.get("x_"+prefix+"dep_output"+dep_occurence));// this is the output field number
				int input_col=toInt((String)params.get("x_"+prefix+"dep_col_seq"+dep_occurence));// this is the input column seq				
				int input_par=toInt((String)params.get("x_"+prefix+"dep_par_seq"+dep_occurence));// this is the input parameter for the column seq
				long present_source_id=toLong((String)params.get("x_"+prefix+"dep_source_id"+dep_occurence));
				
				// Entries that share an output field pile up their input columns, and the last
				// entry's source id wins; for example, entries (output 3, col 1, par 2) and
				// (output 3, col 4, par 1) give field 3 the inputs 1 and 4.
				source_output[present_source]=1;//mark existence of an source
				source_input[present_source][input_col]=1; //mark existence of hidden dependency
				data_profile_col[present_source][input_col]=input_par; // store associated data profile column
				source_id[present_source]=present_source_id;
			}

			// Builds each source's input list as "column,parameter" strings in ascending column
			// order, so two lists are always built in the same order when they are compared below.
			for (int j=1;j<no_of_fields+1;j++) //for each source present 
			{
					if(source_output[j]==1)
					{
						int present_output=j;
						source_in[present_output]=new ArrayList();//new list
						source_out[j]=new ArrayList(); //new list
						
						for(int k=1;k<no_of_fields+1;k++) //for inputs
						{
							int present_input_col=k;
							if(source_input[present_output][present_input_col]==1) //source mapped
							{
								int associated_profile_col=data_profile_col[present_output][present_input_col]; //find out the associated data profile column							
								source_in[present_output].add(present_input_col+","+associated_profile_col); // add
							}
						}
					}
			}
			
			// Merges matching sources: when field p matches the surviving field j, p joins j's
			// output list and is dropped by zeroing source_output[p]. Because j ascends and
			// dropped fields fail the check, the lowest-numbered field of a group survives; for
			// example, if fields 2 and 5 match, one source remains for field 2 with outputs
			// "2","5".
			for(int j=1;j<no_of_fields+1;j++)
			{
				if(source_output[j]==1) // if source exists 
				{
						int new_output_id=j;
					
						source_out[new_output_id].add(new_output_id+""); // add self to the output list
						
						for(int p=1;p<no_of_fields+1;p++)//outside FOR loop
						{							
							if(source_output[p]==1 && new_output_id!=p) // should be present and not the same
							{
							
								// Session maps are fetched by field number; the filter key is
								// filter_object or default_filter_object, depending on the prefix.
								PushFilters filter_new = (PushFilters) hidden_values.getSessionMap(new_output_id).get(prefix+"filter_object");
								PushFilters filter_present = (PushFilters) hidden_values.getSessionMap(p).get(prefix+"filter_object");
								
								boolean same_source_id;
								if(source_id[new_output_id] == source_id[p])
								{
									same_source_id = true;
								}
								else
								{
									same_source_id = false;
								}
								
								boolean same_filter; 								
								// Filters count as the same when both are absent, or when
								// filter_new exists and its isSimilar accepts filter_present.
								if((filter_new == null && filter_present == null) 
									||  (filter_new != null && filter_new.isSimilar(filter_present)) )
								{
									same_filter=true;
								}
								else
								{
									same_filter=false;
								}
								
								boolean same_input=PushUtils.compareInput(source_in[new_output_id],source_in[p]);
								
								if(same_source_id && same_filter && same_input) // same source, filter and inputs: combine into one source
								{
									source_out[new_output_id].add(p+""); //out list
									source_output[p]=0; //mark those sources combined as non existent
								}
							}
						}
				}	
			}
			
			// Counts the surviving sources so the returned array has no gaps.
			int no_of_sources=0;
			int count=0;			
			for (int j=1;j<no_of_fields+1;j++) //for each source present 			
				if(source_output[j]==1) 
					no_of_sources++;	
			 
			HiddenSource [] new_sources=new HiddenSource [no_of_sources];
			 	
			for (int j=1;j<no_of_fields+1;j++) //for each source present 
				{
					if(source_output[j]==1) // if source exists 
					{
					HashMap hm = hidden_values.getSessionMap(j);
					// Each survivor gets the shared connection, capture interface and
					// query_storage, its ids and in/out lists, and the session map of its own
					// field number.
					new_sources[count]=new HiddenSource(debug_mode,source_id[j],connection,hiddenrun,query_storage,default_flag);
					new_sources[count].setIds(hidden_values.process_instance_id, hidden_values.getOndemandInstanceId(j));
					new_sources[count].setInOutList(source_in[j],source_out[j]);
					new_sources[count].setSessionInfo(hm);
					count++;
					}			
				}

		return new_sources;
    }

	/**
	 * The direct sources take the first positions; the second loop starts at count, the number of
	 * direct sources, and maps position i to default index i-count.
	 */
	void consolidateSources(HiddenSource [] direct_sources, HiddenSource [] default_sources)
	{
		// retain all generating hidden_source elements in one array
		int no_of_sources = direct_sources.length + default_sources.length;
		this.sources = new HiddenSource[no_of_sources];
		
		int count=0;
		for(int i = 0;i<direct_sources.length;i++)
		{
			sources[count] = direct_sources[i];
			count++;
		}
		
		for(int i = count ;i<no_of_sources ;i++)
		{
			sources[i] = default_sources[i-count];			
		}
	}
	
	/**
	 * A source is marked executable when its output list contains any field number posted as
	 * x_executable_output0 through x_executable_output(n-1); its inputs are loaded from
	 * hidden_values at the same time, and both calls repeat for each further matching number.
	 */
	void setInitialExecutables(HashMap params)
	{
		int initial_executables=toInt((String)params.get("x_no_of_init_execs"));
	
		for(int i=0;i<sources.length;i++)
		{		
			for(int j=0;j<initial_executables;j++)
			{
				int init_exec=toInt((String)params.get("x_executable_output"+j));		
				if(sources[i].existInOutputList(init_exec))
				{
					sources[i].setExecutable();
					sources[i].setAllValues(hidden_values);
				}
			}
		}
	}

	/**
	 * First refreshes the values of every source, then marks only those that have not yet run,
	 * that isPotentiallyExecutable accepts and for which AllValuesExist returns true.
	 */
	void identifyExecutable()
	{
	    // set the values of each source and then check whether it is executable
        for(int i=0;i<sources.length;i++)
		{
			sources[i].setAllValues(hidden_values);			
			if (!sources[i].hasExecuted()&& sources[i].isPotentiallyExecutable(hidden_values))
			{
				if(sources[i].AllValuesExist())
				{
					sources[i].setExecutable();
				}
			}
		}
	}
		
	/**
	 * Scans the whole array; the result stays false when sources is empty.
	 */
	boolean areAnyExecutable()
	{
		boolean any_executable=false;
       	for(int i=0;i<sources.length;i++)
       	{
       		if(sources[i].isExecutable())
       			any_executable=true;
       	}
       	return any_executable;
	}
	
	/**
	 * Collects the indexes of executable sources in array order, then visits every pair (i, j) and
	 * swaps the two when comparePrecedence on the source at i returns false for the source at j;
	 * the result holds indexes into sources.
	 */
	int [] sortExecutable()
	{
       	int execute_count=0;
       	for(int i=0;i<sources.length;i++)
       	{
       		if(sources[i].isExecutable())
       			execute_count ++;
       	}
       	int [] execute = new int [execute_count];
       	
		int count=0;
		for (int i=0;i<sources.length;i++)
		{
			if(sources[i].isExecutable())
			{
				execute[count]=i;
				count++;
			}
		}
		
       	for(int i=0; i<execute.length; i++)
       	{
       		for(int j=0; j<execute.length; j++)
       		{
       			if(!sources[execute[i]].comparePrecedence(sources[execute[j]]))
       			{
       			 	int temp = execute[i];
       			 	execute[i] = execute[j];
       			 	execute[j] = temp;
       			}
    		}
       	}
       	return execute;
	}
       	
	/**
	 * Runs the sources in the order from sortExecutable, writing each result into hidden_values
	 * right after that source's execute call.
	 */
	void execute()
	{	
       	int[] execute_order=sortExecutable();
       	
		for(int i=0;i<execute_order.length;i++) 
		{
			int present_exec=execute_order[i];
			sources[present_exec].execute();
			sources[present_exec].setResults(hidden_values);		
		}
	}

    public DebugObj getDebugObj()
    {
		return debug_obj;
    }


}
