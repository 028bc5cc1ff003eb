package com.talvetra.honeyapp.task.chain;

//串行任务队列
public class SimpleTaskChain extends TaskChain {

}
